package unnamed;

import android.view.accessibility.AccessibilityNodeInfo;

public final class NodeFinder {
    private NodeFinder() {
    }

    /**
     * Depth-first search for the first editable node under node (itself included), e.g. the chat
     * input of a messenger. depth is the level of node; the search stops 30 levels down.
     */
    public static AccessibilityNodeInfo findEditable(AccessibilityNodeInfo node, int depth) {
        if (node == null || depth > 30) return null;
        if (node.isEditable()) return node;
        for (int i = 0; i < node.getChildCount(); i++) {
            AccessibilityNodeInfo found = findEditable(node.getChild(i), depth + 1);
            if (found != null) return found;
        }
        return null;
    }
}
