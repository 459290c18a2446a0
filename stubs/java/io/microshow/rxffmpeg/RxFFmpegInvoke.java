// Stand-in for RxFFmpeg (io.microshow.rxffmpeg), which the Maven registry here does not serve.
// Runs the command with the ffmpeg program found on PATH (Debian's /usr/bin/ffmpeg) instead of the
// bundled native library, in a new background thread, and calls the listener from that thread:
// onProgress(percent, processed time in microseconds) for each "time=" in ffmpeg's log, measured
// against the "-t" value or else the first input's "Duration:"; then onFinish() on exit code 0,
// onError(message) on any other exit code or if ffmpeg cannot start, onCancel() if the thread is
// interrupted (the process is then killed).
package io.microshow.rxffmpeg;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RxFFmpegInvoke {
    public interface IFFmpegListener {
        void onFinish();

        void onProgress(int progress, long progressTime);

        void onCancel();

        void onError(String message);
    }

    private static final RxFFmpegInvoke INSTANCE = new RxFFmpegInvoke();
    private static final Pattern TIME = Pattern.compile("(?:time=|Duration: )(\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");

    public static RxFFmpegInvoke getInstance() {
        return INSTANCE;
    }

    public void runCommandAsync(String[] command, IFFmpegListener listener) {
        new Thread(() -> run(command.clone(), listener), "RxFFmpegInvoke").start();
    }

    private static void run(String[] command, IFFmpegListener listener) {
        Process process = null;
        String last = "";
        try {
            int t = Arrays.asList(command).indexOf("-t");
            long totalUs = 0;
            if (t >= 0 && t + 1 < command.length && command[t + 1].matches("\\d+(\\.\\d+)?")) {
                totalUs = (long) (Double.parseDouble(command[t + 1]) * 1e6);
            }
            process = new ProcessBuilder(command).redirectErrorStream(true).start();
            process.getOutputStream().close();
            BufferedReader log = new BufferedReader(new InputStreamReader(process.getInputStream()));
            for (String line; (line = log.readLine()) != null; ) {
                if (!line.isBlank()) last = line.trim();
                Matcher m = TIME.matcher(line);
                if (!m.find()) continue;
                long us = (long) ((Long.parseLong(m.group(1)) * 3600 + Long.parseLong(m.group(2)) * 60
                        + Double.parseDouble(m.group(3))) * 1e6);
                if (line.contains("Duration: ")) {
                    if (totalUs == 0) totalUs = us;
                } else if (totalUs > 0) {
                    listener.onProgress((int) Math.min(100, us * 100 / totalUs), us);
                }
            }
            int code = process.waitFor();
            if (code == 0) listener.onFinish();
            else listener.onError("ffmpeg exited with " + code + ": " + last);
        } catch (InterruptedException e) {
            process.destroy();
            listener.onCancel();
        } catch (Exception e) {
            listener.onError(String.valueOf(e.getMessage()));
        }
    }
}
