package standin;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in helper: what the outside parties (the game, the analytics SDKs, the store, the game's
 * server) received from the SDK. Each stand-in prints what it gets here, marked by who got it, and
 * keeps it so that the start and the tests can read it.
 */
public final class Received {

    private static final List<String> lines = new ArrayList<>();

    public static synchronized void log(String who, String what) {
        String line = String.format("%-10s%s", who, what);
        lines.add(line);
        System.out.println(line);
    }

    /** What that party got, in order, without its mark. */
    public static synchronized List<String> by(String who) {
        List<String> got = new ArrayList<>();
        for (String line : lines) {
            if (line.startsWith(String.format("%-10s", who))) got.add(line.substring(10));
        }
        return got;
    }

    public static synchronized void clear() {
        lines.clear();
    }
}
