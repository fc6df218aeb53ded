/*
 * Holds optional text styling for a subtitle region, where null marks a property as unset. chain
 * mutates this style in place, filling unset fields from an ancestor, and returns this so several
 * ancestors can be applied in turn.
 */
package unnamed;

/**
 * The style of a subtitle region (media3's TtmlStyle): unset properties are null, and chain(other)
 * takes each property this style does not set from other.
 */
public final class SubtitleStyle {
    public String fontFamily;
    public Integer fontColor;
    public Integer backgroundColor;
    public Boolean bold;
    public Boolean italic;
    public Boolean underline;
    public Boolean linethrough;
    public Float fontSize;

    /**
     * Applying nearer ancestors first keeps the nearest set value, because a filled field is never
     * overwritten: bold null, parent true, grandparent false gives true.
     */
    public SubtitleStyle chain(SubtitleStyle ancestor) {
        if (ancestor != null) {
            if (fontFamily == null) {
                fontFamily = ancestor.fontFamily;
            }
            if (fontColor == null) {
                fontColor = ancestor.fontColor;
            }
            if (backgroundColor == null) {
                backgroundColor = ancestor.backgroundColor;
            }
            if (bold == null) {
                bold = ancestor.bold;
            }
            if (italic == null) {
                italic = ancestor.italic;
            }
            if (underline == null) {
                underline = ancestor.underline;
            }
            if (linethrough == null) {
                linethrough = ancestor.linethrough;
            }
            if (fontSize == null) {
                fontSize = ancestor.fontSize;
            }
        }
        return this;
    }
}
