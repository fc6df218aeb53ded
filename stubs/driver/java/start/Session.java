// One run of the start (not app code, not a test): Robolectric's runner gives it the Android sandbox, where it
// feeds each script line to the driver.
package start;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Session {
    @Test
    public void run() throws Exception {
        String script = System.getProperty("start.script");
        BufferedReader in = new BufferedReader(script == null
                ? new InputStreamReader(System.in) : new FileReader(script));
        Driver driver = new Driver(System.out);
        for (String line; (line = in.readLine()) != null; ) {
            System.out.println("> " + line);
            try {
                driver.run(line);
            } catch (Exception e) {
                System.out.println("command failed: " + e);
            }
        }
        driver.close();
    }
}
