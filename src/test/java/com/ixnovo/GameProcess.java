/*
 * Launches the game in a child JVM with the test's class path and the game directory as its
 * working directory, with stderr merged into stdout. A daemon thread copies each output line into
 * a synchronized list. send types console lines; await polls the list every 50 ms for up to 30 s.
 * run combines the two, searching only the lines that follow its input. close asks the game to
 * stop and kills it after 20 s.
 */
package com.ixnovo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Runs the stand-in launcher with the mod in its own process, in a game directory, as a user would. */
final class GameProcess implements AutoCloseable {
    private final Process process;
    private final Writer console;
    /**
     * The reader thread appends and the tests read; iterating a subList needs the explicit
     * synchronized blocks used in await, run and output.
     */
    private final List<String> lines = Collections.synchronizedList(new ArrayList<>());
    private final Thread reader;

    private GameProcess(Process process) {
        this.process = process;
        this.console = new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8);
        reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    lines.add(line);
                }
            } catch (IOException ignored) {
            }
        });
        // As a daemon, the reader cannot keep the test JVM alive if the child never closes its
        // output.
        reader.setDaemon(true);
        reader.start();
    }

    /** Starts the server with the given lines as its config file (keys left out keep their defaults). */
    static GameProcess withConfig(Path gameDir, String config, String... args) throws IOException {
        Files.createDirectories(gameDir.resolve("config"));
        Files.writeString(gameDir.resolve("config/ixnovo-common.toml"), config);
        return start(gameDir, args);
    }

    static GameProcess start(Path gameDir, String... args) throws IOException {
        List<String> cmd = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "standin.Main"));
        cmd.addAll(List.of(args));
        // Merging stderr puts error text into the one stream the reader drains, so it shows in the
        // captured output.
        return new GameProcess(new ProcessBuilder(cmd).directory(gameDir.toFile()).redirectErrorStream(true).start());
    }

    /** Types a console line. */
    void send(String line) throws IOException {
        console.write(line + "\n");
        console.flush();
    }

    /** Waits up to 30 seconds for an output line containing the text. */
    String await(String text) throws InterruptedException {
        return await(text, 0);
    }

    /**
     * Liveness is read before scanning, so a line that arrived just before the stream ended is
     * still found. If the stream has ended without a match, or 30 s have passed, the error carries
     * the whole output.
     */
    private String await(String text, int from) throws InterruptedException {
        long end = System.currentTimeMillis() + 30_000;
        while (true) {
            boolean ended = !reader.isAlive();
            synchronized (lines) {
                for (String l : lines.subList(from, lines.size())) {
                    if (l.contains(text)) {
                        return l;
                    }
                }
            }
            if (ended || System.currentTimeMillis() > end) {
                throw new AssertionError("No line with \"" + text + "\" in:\n" + output());
            }
            Thread.sleep(50);
        }
    }

    /** Types a console line, waits for an output line containing the text and returns the output up to it. */
    String run(String line, String expect) throws Exception {
        // The start index is taken before sending, so earlier output, such as a previous "Waited",
        // cannot satisfy the wait.
        int from = lines.size();
        send(line);
        String last = await(expect, from);
        synchronized (lines) {
            // lastIndexOf finds the matched line; if an identical line appears again later, the
            // returned text runs on to that later copy.
            return String.join("\n", lines.subList(from, lines.lastIndexOf(last) + 1));
        }
    }

    String output() {
        synchronized (lines) {
            return String.join("\n", lines);
        }
    }

    @Override
    public void close() throws Exception {
        if (process.isAlive()) {
            send("stop");
            // The game is first asked to stop; a process still alive after 20 seconds is killed.
            if (!process.waitFor(20, TimeUnit.SECONDS)) {
                process.destroyForcibly();
            }
        }
    }
}
