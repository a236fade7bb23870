// The start of the program (see README, "Start"): the stand-in backend server and the app under Robolectric, driven from commands.
package backend;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.StringReader;

/**
 * Starts the program headless, the way Android would: brings up the replacement backend
 * ({@link BackendServer}, on a free port or -Drenmeza.port), points ApiEndpoints at it and launches
 * the manifest's launcher activity under Robolectric, on a tall phone with Google Play services;
 * prints what the screen shows, then reads commands (stdin, or -Dstart.commands="a;b"): click and
 * longclick TEXT|ID[#N], type ID [TEXT], select ID ITEM, date ID D-M-YYYY, back, relaunch, quit,
 * and for the devices: scan CODE (the scanner app read it), camera CODE (shown to the screen's
 * camera), photo, gps LAT LON, network off|on.
 * -Dstart.user=MOBILE -Dstart.password=PW, or -Dstart.role=ROLE (the first seeded user of that
 * role), first logs in through the login form, agreeing to any terms shown and answering the OTP
 * screen with the OTP the server sent by "SMS", and prints the hub.
 * Run: mvn -q test-compile exec:java (surefire skips it by its name).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h4000dp", instrumentedPackages = "com.google.android.gms.common", shadows = Driver.PlayServices.class)
public class StartApp {
    public static void main(String[] args) {
        Result result = new JUnitCore().run(Request.method(StartApp.class, "run"));
        for (Failure f : result.getFailures()) System.err.println(f.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        BackendServer server = BackendServer.start(Integer.getInteger("renmeza.port", 0));
        try {
            Driver app = new Driver(server);
            app.launch();
            app.dump();
            String user = System.getProperty("start.user"), role = System.getProperty("start.role");
            String[] login = user != null ? new String[] {user, System.getProperty("start.password", "")}
                    : role != null ? app.userOfRole(role) : null;
            if (login != null) app.logIn(login[0], login[1]);
            // commands from -Dstart.commands="click Click me;quit" (scripted), else from stdin
            String scripted = System.getProperty("start.commands");
            BufferedReader in = scripted != null
                    ? new BufferedReader(new StringReader(scripted.replace(';', '\n')))
                    : new BufferedReader(new InputStreamReader(System.in));
            for (String line; (line = in.readLine()) != null && app.current() != null; ) {
                String[] w = line.trim().split("\\s+", 3);
                if (w[0].equals("quit")) break;
                try {
                    if (w[0].equals("click") && w.length > 1) app.click(line.trim().substring(6).trim());
                    else if (w[0].equals("longclick") && w.length > 1) app.longClick(line.trim().substring(10).trim());
                    else if (w[0].equals("type") && w.length > 1) app.type(w[1], w.length > 2 ? w[2] : "");
                    else if (w[0].equals("select") && w.length > 2) app.select(w[1], w[2]);
                    else if (w[0].equals("date") && w.length > 2) {
                        String[] d = w[2].split("-");
                        app.date(w[1], Integer.parseInt(d[0]), Integer.parseInt(d[1]), Integer.parseInt(d[2]));
                    }
                    else if (w[0].equals("back")) app.current().onBackPressed();
                    else if (w[0].equals("relaunch")) app.relaunch();
                    else if (w[0].equals("scan") && w.length > 1) app.scan(w[1]);
                    else if (w[0].equals("camera") && w.length > 1) app.showToCamera(w[1]);
                    else if (w[0].equals("photo")) app.takePhoto();
                    else if (w[0].equals("gps") && w.length > 2) app.gps(Double.parseDouble(w[1]), Double.parseDouble(w[2]));
                    else if (w[0].equals("network") && w.length > 1) app.network(w[1].equals("on"));
                    else if (!w[0].isEmpty()) System.out.println("unknown command: " + line);
                } catch (IllegalStateException | NumberFormatException | ArrayIndexOutOfBoundsException e) {
                    System.out.println(e.getMessage());
                }
                app.step();
                app.dump();
            }
        } finally {
            server.stop();
        }
    }
}
