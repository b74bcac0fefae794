// Stand-in of a Minecraft server (no server is served by a registry): loads the plug-in named by plugin.yml on the
// classpath and drives it from console lines; see the README for the console.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.EventExecutor;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class StandInServer implements Server, PluginManager, BukkitScheduler, ConsoleCommandSender {
    private record RegisteredHandler(Class<? extends Event> type, EventPriority priority, Listener listener,
                                     EventExecutor executor, boolean ignoreCancelled) {
    }

    private final File root;
    private final Map<String, StandInPlayer> online = new LinkedHashMap<>();
    private final Set<String> ops = new HashSet<>();
    private final Map<String, Set<String>> permissions = new HashMap<>();
    private final List<RegisteredHandler> handlers = new ArrayList<>();
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final YamlConfiguration userCache;

    public StandInServer(File root) {
        this.root = root;
        this.userCache = YamlConfiguration.loadConfiguration(new File(root, "usercache.yml"));
    }

    public static void main(String[] args) throws Exception {
        new StandInServer(new File(".")).run(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)));
    }

    /** Enables the plug-in, takes console lines until "stop" or end of input, then disables it. */
    public void run(BufferedReader console) throws Exception {
        Logger rootLogger = Logger.getLogger("");
        Arrays.stream(rootLogger.getHandlers()).forEach(rootLogger::removeHandler);
        rootLogger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                System.out.println("[" + record.getLoggerName() + "] "
                        + (record.getLevel() == Level.INFO ? "" : record.getLevel() + ": ") + record.getMessage());
                if (record.getThrown() != null) {
                    record.getThrown().printStackTrace(System.out);
                }
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        Bukkit.setServer(this);

        Map<String, Object> description;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        ((Map<?, ?>) description.get("commands")).keySet()
                .forEach(command -> commands.put((String) command, new PluginCommand((String) command)));
        JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, new PluginDescriptionFile(name), new File(root, "plugins/" + name), commands);
        plugin.onEnable();

        String line;
        while ((line = console.readLine()) != null && !line.trim().equals("stop")) {
            try {
                handle(line.stripLeading());
            } catch (Exception e) {
                e.printStackTrace(System.out);
            }
            while (!tasks.isEmpty()) {
                tasks.poll().run();
            }
        }
        plugin.onDisable();
    }

    private void handle(String line) throws IOException {
        String[] words = line.split(" ");
        if (line.isBlank()) {
            return;
        } else if (line.startsWith("/")) {
            dispatch(this, line.substring(1));
        } else if (words[0].equals("join") && words.length == 2) {
            OfflinePlayer known = getOfflinePlayer(words[1]);
            StandInPlayer player = new StandInPlayer(this, known.getName(), known.getUniqueId());
            online.put(player.getName().toLowerCase(), player);
            userCache.set(player.getName(), player.getUniqueId().toString());
            userCache.save(new File(root, "usercache.yml"));
            System.out.println(player.getName() + " joined the game");
            callEvent(new PlayerJoinEvent(player));
        } else if (words[0].equals("op") && words.length == 2) {
            ops.add(words[1].toLowerCase());
        } else if (words[0].equals("perm") && words.length == 3) {
            permissions.computeIfAbsent(words[1].toLowerCase(), k -> new HashSet<>()).add(words[2]);
        } else if (words[0].equals("quit") && words.length == 2 && online.containsKey(words[1].toLowerCase())) {
            callEvent(new PlayerQuitEvent(online.remove(words[1].toLowerCase())));
            System.out.println(words[1] + " left the game");
        } else if (words.length >= 2 && online.containsKey(words[0].toLowerCase())) {
            playerLine(online.get(words[0].toLowerCase()), words[1], line.substring(words[0].length() + 1));
        } else {
            System.out.println("Unknown console line: " + line);
        }
    }

    private void playerLine(StandInPlayer player, String action, String rest) {
        if (rest.startsWith("/")) {
            dispatch(player, rest.substring(1));
        } else if (rest.startsWith("tab /")) {
            String[] parts = rest.substring("tab /".length()).split(" ", -1);
            PluginCommand command = commands.get(parts[0].toLowerCase());
            List<String> completions = command == null ? List.of()
                    : command.tabComplete(player, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
            System.out.println(player.getName() + " completes: " + String.join(", ", completions));
        } else if (action.equals("chat")) {
            String text = rest.substring("chat ".length());
            AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, text);
            // The event is handled on the console thread right away, whereas a real server fires
            // it off the main thread.
            callEvent(event);
            if (!event.isCancelled()) {
                System.out.println(player.getName() + ": " + text);
            }
        } else if (action.equals("click") && player.getOpenInventory() != null) {
            String[] parts = rest.split(" ");
            InventoryView view = player.getOpenInventory();
            int slot = Integer.parseInt(parts[1]);
            InventoryClickEvent event = new InventoryClickEvent(player, view, slot,
                    parts.length > 2 && parts[2].equals("right") ? ClickType.RIGHT : ClickType.LEFT);
            callEvent(event);
            ItemStack item = event.getCurrentItem();
            if (!event.isCancelled() && item != null) {
                view.getTopInventory().setItem(slot, null);
                System.out.println(player.getName() + " takes " + item.getType() + " from slot " + slot);
            }
        } else {
            System.out.println("Unknown console line: " + player.getName() + " " + rest);
        }
    }

    private void dispatch(CommandSender sender, String commandLine) {
        String[] parts = commandLine.trim().split("\\s+");
        PluginCommand command = commands.get(parts[0].toLowerCase());
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
        } else {
            // The boolean result is ignored, and no permission from plugin.yml is checked. Bukkit
            // tests the command's permission first and sends the usage text when the executor
            // returns false.
            command.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
        }
    }

    boolean hasPermission(String playerName, String node) {
        String key = playerName.toLowerCase();
        return ops.contains(key) || permissions.getOrDefault(key, Set.of()).contains(node);
    }

    private void callEvent(Event event) {
        handlers.stream()
                .filter(handler -> handler.type().isInstance(event))
                .sorted(Comparator.comparing(RegisteredHandler::priority))
                .forEach(handler -> {
                    if (handler.ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) {
                        return;
                    }
                    try {
                        handler.executor().execute(handler.listener(), event);
                    } catch (Throwable e) {
                        getLogger().log(Level.SEVERE, "Could not pass event " + event.getClass().getSimpleName(), e);
                    }
                });
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // Only public methods are found here. Bukkit also registers non-public handler methods
        // declared on the listener class.
        for (var method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1) {
                @SuppressWarnings("unchecked")
                Class<? extends Event> type = (Class<? extends Event>) method.getParameterTypes()[0];
                // Every handler gets NORMAL priority and also sees cancelled events, because this
                // stub's EventHandler carries no priority or ignoreCancelled settings.
                registerEvent(type, listener, EventPriority.NORMAL, (l, event) -> {
                    try {
                        method.invoke(l, event);
                    } catch (ReflectiveOperationException e) {
                        throw new org.bukkit.event.EventException(e.getCause());
                    }
                }, plugin, false);
            }
        }
    }

    @Override
    public void registerEvent(Class<? extends Event> type, Listener listener, EventPriority priority,
                              EventExecutor executor, Plugin plugin, boolean ignoreCancelled) {
        handlers.add(new RegisteredHandler(type, priority, listener, executor, ignoreCancelled));
    }

    @Override
    public void runTask(Plugin plugin, Runnable task) {
        // A task waits until the current console line is handled. Then run drains the queue, so a
        // task queued by another task also runs before the next line is read.
        tasks.add(task);
    }

    @Override
    public Logger getLogger() {
        return Logger.getLogger("Server");
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return this;
    }

    @Override
    public ConsoleCommandSender getConsoleSender() {
        return this;
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return List.copyOf(online.values());
    }

    /** A UUID never seen has a null name. */
    @Override
    public OfflinePlayer getOfflinePlayer(UUID uuid) {
        String name = userCache.getKeys(false).stream()
                .filter(key -> uuid.toString().equals(userCache.getString(key)))
                .findFirst().orElse(null);
        return new StandInPlayer(this, name, uuid);
    }

    /** A name never seen gets its offline-mode UUID. */
    @Override
    public OfflinePlayer getOfflinePlayer(String name) {
        for (String known : userCache.getKeys(false)) {
            if (known.equalsIgnoreCase(name)) {
                return new StandInPlayer(this, known, UUID.fromString(userCache.getString(known)));
            }
        }
        return new StandInPlayer(this, name,
                UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        // Any size is accepted here. Bukkit rejects a chest size that is not a multiple of 9 from
        // 9 to 54.
        return new Inventory(size, title);
    }

    @Override
    public void sendMessage(String message) {
        System.out.println("console <- " + ChatColor.stripColor(message));
    }

    @Override
    public boolean hasPermission(String node) {
        return true;
    }

    @Override
    public String getName() {
        return "CONSOLE";
    }
}
