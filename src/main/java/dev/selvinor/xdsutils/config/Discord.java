/*
 * Holds Discord webhook settings read from a configuration: disabled by default, with an empty
 * URL. isConfigured reports whether both settings make the webhook usable.
 */
package dev.selvinor.xdsUtils.config;

import org.bukkit.configuration.file.FileConfiguration;

public class Discord {
    private final boolean enabled;
    private final String webhookUrl;

    public Discord(FileConfiguration config) {
        this.enabled = config.getBoolean("enabled", false);
        this.webhookUrl = config.getString("webhook_url", "");
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getWebhookUrl() {
        return webhookUrl;
    }

    /**
     * True only when enabled and the URL has non-whitespace text, so a URL of only spaces counts
     * as unset.
     */
    public boolean isConfigured() {
        return enabled && webhookUrl != null && !webhookUrl.trim().isEmpty();
    }

    @Override
    public String toString() {
        // Shows only whether the URL is empty, never the URL itself; a whitespace-only URL prints
        // as configured even though isConfigured returns false.
        return "DiscordConfig{" +
                "enabled=" + enabled +
                ", webhookUrl='" + (webhookUrl.isEmpty() ? "not set" : "***configured***") + '\'' +
                '}';
    }
}
