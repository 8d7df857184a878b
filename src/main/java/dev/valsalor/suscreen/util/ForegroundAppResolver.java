package dev.valsalor.suscreen.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Finds the app in front from /proc: the app process (uid of an app) that is not in a background
 * cgroup and has the lowest oom_score_adj, which the system gives the foreground app.
 */
public class ForegroundAppResolver {
    /**
     * Uids below this belong to the system, not to installed apps.
     */
    private static final int FIRST_APPLICATION_UID = 10000;

    /**
     * Returns the package of the app in front, or "" when it can't tell.
     */
    public static String getForegroundApp() {
        String foregroundApp = "";
        int lowestScore = Integer.MAX_VALUE;
        // listFiles gives null when /proc can't be listed, and then the answer is "".
        File[] files = new File("/proc").listFiles();
        if (files == null) {
            return foregroundApp;
        }
        for (File file : files) {
            // Only numeric entries are processes. Names such as self or meminfo are skipped.
            if (!file.getName().matches("\\d+")) {
                continue;
            }
            try {
                String cgroup = read(new File(file, "cgroup"));
                String cmdline = read(new File(file, "cmdline")).trim();
                // An app's cmdline is its package name. A dot is required, a colon marks a
                // secondary process and a leading slash a native binary.
                if (cgroup.contains("bg_non_interactive") || cgroup.contains("background")
                        || !cmdline.contains(".") || cmdline.contains(":") || cmdline.startsWith("/")) {
                    continue;
                }
                String status = read(new File(file, "status"));
                // Takes the first number after "Uid:", the real uid. With no Uid line the text is
                // unchanged, parseInt throws and the process is skipped.
                int uid = Integer.parseInt(status.replaceAll("(?s).*\\nUid:\\s*(\\d+).*", "$1"));
                int score = Integer.parseInt(read(new File(file, "oom_score_adj")).trim());
                // Strict less-than, so on a tie the process listed first keeps the place.
                if (uid >= FIRST_APPLICATION_UID && score < lowestScore) {
                    lowestScore = score;
                    foregroundApp = cmdline;
                }
            } catch (IOException | RuntimeException e) {
                // The process ended or can't be read; it is not the one in front.
            }
        }
        return foregroundApp;
    }

    private static String read(File file) throws IOException {
        // cmdline separates arguments with NUL. Turning NULs into spaces lets trim and contains
        // work on the name.
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).replace('\0', ' ');
    }
}
