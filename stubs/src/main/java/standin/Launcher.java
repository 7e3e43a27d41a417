// The start's launcher (no game class): java standin.Launcher <fabric|neoforge> <server|client> [--ticks N] [--dir DIR]
// starts that loader and side (with the mixin agent: -javaagent:<stubs jar>=<loader>) and runs 20 ticks a
// second until stopped or for N ticks, printing what a player or admin would see.
package standin;

import java.nio.file.Path;

public final class Launcher {
    private Launcher() {}

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("Usage: standin.Launcher <fabric|neoforge> <server|client> [--ticks N] [--dir DIR]");
            System.exit(2);
        }
        // Before any game class loads: the mixin agent picks the side's mixins then.
        System.setProperty("standin.side", args[1]);
        long ticks = Long.MAX_VALUE;
        Path dir = Path.of("run");
        for (int i = 2; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--ticks" -> ticks = Long.parseLong(args[i + 1]);
                case "--dir" -> dir = Path.of(args[i + 1]);
                default -> throw new IllegalArgumentException("Unknown option " + args[i]);
            }
        }
        run(Game.start(args[0], args[1], dir), ticks);
    }

    /** 20 ticks a second; stops (saving) after the ticks or on Ctrl-C. */
    private static void run(Game game, long ticks) throws InterruptedException {
        Thread main = Thread.currentThread();
        Thread stopper = new Thread(() -> {
            main.interrupt();
            try {
                main.join();
            } catch (InterruptedException ignored) {
            }
        });
        Runtime.getRuntime().addShutdownHook(stopper);
        long next = System.nanoTime();
        boolean interrupted = false;
        try {
            for (long i = 0; i < ticks; i++) {
                game.tick(1);
                next += 50_000_000L;
                long wait = next - System.nanoTime();
                if (wait > 0) Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
            }
        } catch (InterruptedException stopped) {
            interrupted = true;
        }
        game.stop();
        if (!interrupted) Runtime.getRuntime().removeShutdownHook(stopper);
    }
}
