// Stand-in host: a text stand-in of an integrated server with one ME network, played by typed commands, one a line.
package standin;

import appeng.api.config.Actionable;
import appeng.api.networking.IGridNode;
import appeng.api.networking.crafting.CalculationStrategy;
import appeng.api.networking.crafting.ICraftingPlan;
import appeng.api.networking.security.IActionHost;
import appeng.api.networking.security.IActionSource;
import appeng.api.networking.storage.IStorageService;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.KeyCounter;
import appeng.api.storage.MEStorage;
import appeng.client.gui.AEBaseScreen;
import appeng.client.gui.me.crafting.CraftConfirmScreen;
import appeng.hooks.ticking.TickHandler;
import appeng.me.Grid;
import appeng.me.helpers.PlayerSource;
import appeng.me.service.CraftingService;
import appeng.me.storage.NetworkStorage;
import appeng.menu.guisync.GuiSync;
import appeng.menu.me.crafting.CraftConfirmMenu;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;

public class Game {
    static final String USAGE = "usage: give ITEM COUNT | take PLAYER ITEM COUNT | tick [N] | pattern ITEM INGREDIENT COUNT [INGREDIENT COUNT ...]"
            + " | craft PLAYER ITEM COUNT | start PLAYER | close PLAYER | quit";

    /** An open craft confirm menu: the server's, the client's copy, and the client showing its screen. */
    public record Session(Player player, CraftConfirmMenu server, CraftConfirmMenu client, Minecraft minecraft) {
    }

    public final Grid grid = new Grid();
    public final NetworkStorage storage = (NetworkStorage) grid.getService(IStorageService.class).getInventory();
    private final IGridNode node = () -> grid;
    private final IActionHost terminal = () -> node;
    private final Map<String, Player> players = new TreeMap<>();
    public final Map<String, Session> menus = new TreeMap<>();

    public Game() {
        storage.mount(0, new Cell());
    }

    public static void main(String[] args) throws Exception {
        ModLoader.loadMods(Path.of("."));
        Game game = new Game();
        System.out.println(game.state());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null && !line.trim().equals("quit"); line = in.readLine()) {
            System.out.println(game.exec(line));
        }
    }

    /** Runs one command line and returns what it prints: the state after it, or the usage line. */
    public String exec(String line) {
        String[] words = line.trim().split("\\s+");
        try {
            String said = switch (words[0]) {
                case "give" -> "gave " + storage.insert(key(words[1]), count(words[2]), Actionable.MODULATE, null) + " " + words[1];
                case "take" -> words[1] + " took " + take(words[1], words[2], count(words[3])) + " " + words[2];
                case "tick" -> "ticked " + tick(words.length > 1 ? count(words[1]) : 1);
                case "pattern" -> pattern(words);
                case "craft" -> words[1] + " planned " + craft(words[1], words[2], Math.toIntExact(count(words[3])));
                case "start" -> {
                    session(words[1]).server.startJob();
                    yield words[1] + " pressed Start";
                }
                case "close" -> {
                    Session closed = session(words[1]);
                    menus.remove(words[1]);
                    closed.server.removed(closed.player);
                    closed.client.removed(closed.player);
                    yield words[1] + " closed the menu";
                }
                default -> throw new IllegalArgumentException("unknown command");
            };
            return said + "\n" + state();
        } catch (IllegalArgumentException | IndexOutOfBoundsException | ArithmeticException e) {
            return USAGE;
        }
    }

    private static AEKey key(String id) {
        return new AEKey(id);
    }

    private static long count(String word) {
        long count = Long.parseLong(word);
        if (count <= 0) {
            throw new IllegalArgumentException("not a positive count");
        }
        return count;
    }

    private Player player(String name) {
        return players.computeIfAbsent(name, Player::new);
    }

    private Session session(String name) {
        Session session = menus.get(name);
        if (session == null) {
            throw new IllegalArgumentException(name + " has no open menu");
        }
        return session;
    }

    /** The player extracts through the network from the terminal. */
    public long take(String name, String item, long count) {
        return storage.extract(key(item), count, Actionable.MODULATE, new PlayerSource(player(name), terminal));
    }

    private String pattern(String[] words) {
        if (words.length < 4 || words.length % 2 != 0) {
            throw new IllegalArgumentException("pattern needs ingredient and count pairs");
        }
        KeyCounter ingredients = new KeyCounter();
        for (int i = 2; i < words.length; i += 2) {
            ingredients.add(key(words[i]), count(words[i + 1]));
        }
        grid.getService(CraftingService.class).addPattern(key(words[1]), ingredients);
        return "pattern for " + words[1];
    }

    /** Opens the player's craft confirm menu, when none is open, and plans. */
    public boolean craft(String name, String item, int count) {
        Session session = menus.computeIfAbsent(name, n -> {
            Player player = player(n);
            CraftConfirmMenu client = new CraftConfirmMenu(player, null);
            Minecraft minecraft = new Minecraft();
            minecraft.m_91152_(new CraftConfirmScreen(client));
            return new Session(player, new CraftConfirmMenu(player, terminal), client, minecraft);
        });
        return session.server.planJob(key(item), count, CalculationStrategy.REPORT_MISSING_ITEMS);
    }

    /** Server ticks: menus send their changes, synced fields reach the clients, which render two frames each. */
    public long tick(long count) {
        for (long i = 0; i < count; i++) {
            TickHandler.instance().onServerTickStart();
            for (Session session : menus.values()) {
                session.server.broadcastChanges();
                sync(session.server, session.client);
                session.minecraft.f_91080_.render();
                session.minecraft.f_91080_.render();
            }
            TickHandler.instance().onServerTickEnd();
        }
        return count;
    }

    private static void sync(CraftConfirmMenu server, CraftConfirmMenu client) {
        try {
            for (Field field : CraftConfirmMenu.class.getDeclaredFields()) {
                if (field.isAnnotationPresent(GuiSync.class)) {
                    field.setAccessible(true);
                    field.set(client, field.get(server));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public String state() {
        KeyCounter stock = new KeyCounter();
        storage.getAvailableStacks(stock);
        KeyCounter reserved = new KeyCounter();
        for (var entry : stock) {
            reserved.add(entry.getKey(), (long) modState(storage, "ae2cr$getReserved", entry.getKey(), null));
        }
        reserved.removeZeros();
        StringBuilder out = new StringBuilder("tick " + TickHandler.instance().getCurrentTick() + "\nnetwork: " + show(stock) + "\nreserved: " + show(reserved));
        menus.forEach((name, session) -> {
            ICraftingPlan plan = session.server.getPlan();
            out.append("\nmenu ").append(name).append(": plan ")
                    .append(plan == null ? "none" : "used [" + show(plan.usedItems()) + "] missing [" + show(plan.missingItems()) + "]")
                    .append(", error ").append(session.server.submitError == null ? "none" : session.server.submitError.result().errorCode())
                    .append(", retries ").append(modState(session.server, "ae2cr$getRetryCount"))
                    .append(", gathering ").append(modState(session.server, "ae2cr$getGathering"));
            AEBaseScreen<?> screen = (AEBaseScreen<?>) session.minecraft.f_91080_;
            out.append("\nscreen ").append(name).append(": ").append(screen.getClass().getSimpleName());
            screen.getTextContent().forEach((id, text) -> out.append(" | ").append(id).append(": ").append(text.getString()));
        });
        return out.toString();
    }

    /** What the mod adds to a class, read as a debug overlay would; 0 where the mod adds nothing. */
    private static Object modState(Object target, String getter, Object... args) {
        try {
            for (Method method : target.getClass().getMethods()) {
                if (method.getName().equals(getter)) {
                    return method.invoke(target, args);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return 0L;
    }

    private static String show(KeyCounter counter) {
        return StreamSupport.stream(counter.spliterator(), false).map(e -> e.getKey() + "=" + e.getLongValue()).sorted()
                .collect(Collectors.joining(" "));
    }

    /** A storage cell holding any amount of anything. */
    private static final class Cell implements MEStorage {
        private final KeyCounter stock = new KeyCounter();

        @Override
        public long insert(AEKey what, long amount, Actionable mode, IActionSource source) {
            // Accepts the full amount of any key with no limit, unlike an AE2 storage cell, which
            // is bounded by its bytes and its count of types.
            if (mode == Actionable.MODULATE) {
                stock.add(what, amount);
            }
            return amount;
        }

        @Override
        public long extract(AEKey what, long amount, Actionable mode, IActionSource source) {
            long taken = Math.min(amount, stock.get(what));
            if (mode == Actionable.MODULATE) {
                stock.add(what, -taken);
                stock.removeZeros();
            }
            return taken;
        }

        @Override
        public void getAvailableStacks(KeyCounter out) {
            out.addAll(stock);
        }
    }
}
