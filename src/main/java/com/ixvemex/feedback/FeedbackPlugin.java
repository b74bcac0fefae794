/*
 * Serves as the plugin's entry point. onEnable publishes the static instance, creates the feedback
 * and blacklist managers and loads their data, wires the feedback command and both listeners, and
 * creates the Adventure audience provider. onDisable saves both managers and closes the provider.
 * Other classes reach the managers through getInstance, which returns null until onEnable has run.
 * feedbackEnabled is held only in memory and starts as true for each new plugin instance.
 */
package com.ixvemex.feedback;

import net.kyori.adventure.platform.bukkit.BukkitAudiences;

import org.bukkit.Bukkit;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;

public class FeedbackPlugin extends JavaPlugin {
    private static FeedbackPlugin instance;
    private FeedbackManager feedbackManager;
    private BlacklistManager blacklistManager;
    private boolean feedbackEnabled = true;
    private BukkitAudiences adventure;

    public static FeedbackPlugin getInstance() {
        return instance;
    }

    @Override
    public void onEnable() {
        // Set first so that anything created below can reach the plugin through getInstance.
        instance = this;
        // Copies the bundled config.yml if absent, so getConfig lookups such as
        // feedback.logChanges find defaults.
        saveDefaultConfig();

        feedbackManager = new FeedbackManager(this);
        blacklistManager = new BlacklistManager(this);

        // Load persisted feedbacks and blacklist
        feedbackManager.loadFeedbacks();
        blacklistManager.loadBlacklist();

        PluginCommand feedbackCmd = getCommand("feedback");
        if (feedbackCmd != null) {
            feedbackCmd.setExecutor(new FeedbackCommand());
            feedbackCmd.setTabCompleter(new FeedbackCommand());
        } else {
            getLogger().severe("Command 'feedback' not found in plugin.yml. Please define it.");
        }

        Bukkit.getPluginManager().registerEvents(new FeedbackListener(), this);
        Bukkit.getPluginManager().registerEvents(new NotificationListener(), this);
        adventure = BukkitAudiences.create(this);

        getLogger().info("Feedbackify enabled.");
    }

    @Override
    public void onDisable() {
        // Persist data on shutdown
        if (feedbackManager != null) {
            feedbackManager.saveFeedbacks();
        }
        if (blacklistManager != null) {
            blacklistManager.saveBlacklist();
        }
        if (adventure != null) {
            // The provider is closed and dropped so no view uses it after shutdown.
            adventure.close();
            adventure = null;
        }
        getLogger().info("Feedbackify disabled.");
    }

    public FeedbackManager getFeedbackManager() {
        return feedbackManager;
    }

    public BlacklistManager getBlacklistManager() {
        return blacklistManager;
    }

    public boolean isFeedbackEnabled() {
        return feedbackEnabled;
    }

    public void setFeedbackEnabled(boolean enabled) {
        this.feedbackEnabled = enabled;
    }

    public BukkitAudiences adventure() {
        return adventure;
    }
}
