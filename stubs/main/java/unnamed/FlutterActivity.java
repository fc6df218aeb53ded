// Stand-in for Flutter's FlutterActivity (io.flutter.embedding.android.FlutterActivity; the embedding is not
// served by any registry): an Activity that creates the engine's messenger and lets the subclass register its
// channels on it.
package unnamed;

import android.app.Activity;
import android.os.Bundle;

public class FlutterActivity extends Activity {
    public final BinaryMessenger messenger = new BinaryMessenger();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        configureFlutterEngine(messenger);
    }

    public void configureFlutterEngine(BinaryMessenger messenger) {
    }
}
