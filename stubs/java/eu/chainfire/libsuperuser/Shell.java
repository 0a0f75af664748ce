/*
 * Stand-in for libsuperuser's Shell, which no registry here serves: only the members that the app
 * calls. Commands go to the su found on PATH (on a device its own, in tests stubs/device/su).
 */
package eu.chainfire.libsuperuser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs commands in a root shell.
 */
public class Shell {

    /**
     * The root shell, started anew for each call.
     */
    public static class SU {

        /**
         * @return true, if su can be run and its shell runs as uid 0
         */
        public static boolean available() {
            final List<String> result = run("id");
            return result != null && !result.isEmpty() && result.get(0).contains("uid=0");
        }

        /**
         * @param internal true for the internal version (su -V), else the displayed one (su -v)
         * @return the first line of su's answer, or null if su can't be run or fails
         */
        public static String version(final boolean internal) {
            final List<String> result = exec(new String[0], "su", internal ? "-V" : "-v");
            // Takes the first line as it is, whereas libsuperuser skips blank lines and, for su
            // -V, lines that are not a positive number.
            return result == null || result.isEmpty() ? null : result.get(0);
        }

        /**
         * @return the output lines of the command, or null if su can't be run or refuses
         */
        public static List<String> run(final String command) {
            return run(new String[] { command });
        }

        /**
         * @return the output lines of the commands, or null if su can't be run or refuses
         */
        public static List<String> run(final String[] commands) {
            return exec(commands, "su");
        }

        /**
         * Starts the program, writes the commands to it, one a line, and reads its output until
         * it ends.
         */
        private static List<String> exec(final String[] commands, final String... program) {
            try {
                final Process process = new ProcessBuilder(program)
                        .redirectError(ProcessBuilder.Redirect.DISCARD).start();
                try (Writer in = new OutputStreamWriter(process.getOutputStream(), "UTF-8")) {
                    for (final String command : commands) {
                        in.write(command + "\n");
                    }
                    if (commands.length > 0) {
                        in.write("exit 0\n");
                    }
                } catch (final IOException e) {
                    // su ended without reading: its exit status tells why
                }
                final List<String> lines = new ArrayList<String>();
                try (BufferedReader out = new BufferedReader(new InputStreamReader(
                        process.getInputStream(), "UTF-8"))) {
                    for (String line = out.readLine(); line != null; line = out.readLine()) {
                        lines.add(line);
                    }
                }
                // Any nonzero exit status gives null in this stub; libsuperuser returns null only
                // for exit status 255 and otherwise returns the output.
                return process.waitFor() == 0 ? lines : null;
            } catch (final IOException e) {
                return null;
            } catch (final InterruptedException e) {
                Thread.currentThread().interrupt();
                return null;
            }
        }
    }
}
