/*
 * Tracks kills between players to pay bounties. getKiller works out which player, if any, caused a
 * death: either a direct hit or a projectile they shot. onPlayerDeath ignores deaths with no
 * player killer and self-kills, tells both players, and raises the killer's bounty. A victim
 * bounty above 500 is split into a bounty raise and a cash reward; otherwise a fixed kill_reward
 * is added. The victim's bounty is then cleared.
 */
package dev.selvinor.xdsutils.listeners;

import dev.selvinor.xdsutils.databases.Bounties;
import dev.selvinor.xdsutils.databases.Economy;
import dev.selvinor.xdsutils.utils.Config;
import dev.selvinor.xdsutils.utils.Log;

import org.bukkit.ChatColor;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.jetbrains.annotations.Nullable;

public class PlayerDeathListener implements Listener {
    @Nullable
    private static Player getKiller(Player victim) {
        Player killer = null;
        // Only entity-caused damage can name a killer; a last cause such as falling or lava gives
        // null, so the death earns no reward.
        Entity damageSource = victim.getLastDamageCause() instanceof EntityDamageByEntityEvent entityEvent ? entityEvent.getDamager() : null;

        if (damageSource instanceof Player player) {
            killer = player;
        } else if (damageSource instanceof Projectile projectile) {
            // Projectiles from non-player shooters, such as mobs or blocks, leave killer null.
            if (projectile.getShooter() instanceof Player shooter) {
                killer = shooter;
            }
        }
        return killer;
    }

    @SuppressWarnings("DataFlowIssue")
    @EventHandler
    public void onPlayerDeath(PlayerDeathEvent event) {
        Player victim = event.getEntity();
        Player killer = getKiller(victim);

        // A player hit by their own arrow resolves to themselves, so this check also excludes
        // self-kills.
        if (killer != null && !killer.equals(victim)) {
            victim.sendMessage(ChatColor.RED + "You were killed by " + ChatColor.DARK_RED + killer.getName() + ChatColor.RED + "!");
            killer.sendMessage(ChatColor.RED + "You killed " + ChatColor.DARK_RED + victim.getName() + ChatColor.RED + "!");
            // The test is strictly greater, so a bounty of exactly 500 takes the fixed kill_reward
            // branch.
            if (Bounties.getBounty(victim.getUniqueId()) > 500) {
                // Half the victim's bounty: 800 gives 400, which is added both to the killer's
                // bounty and to their balance.
                double reward = Bounties.getBounty(victim.getUniqueId()) / 2;
                Bounties.addBounty(killer.getUniqueId(), reward);
                Economy.addBalance(killer.getUniqueId(), reward);
                killer.sendMessage(ChatColor.YELLOW + "Your bounty has increased by " + ChatColor.GOLD + "$" + reward + ChatColor.YELLOW + " and you gained " + ChatColor.GOLD + "$" + reward + ChatColor.YELLOW + "!");
                // This still reads the victim's old bounty, because the reset happens only after
                // both branches.
                Log.info("Player " + killer.getName() + " killed player " + victim.getName() + " with a bounty of " + Bounties.getBounty(victim.getUniqueId()) + " their bounty has increased to " + Bounties.getBounty(killer.getUniqueId()) + "!");
            } else {
                Bounties.addBounty(killer.getUniqueId(), Config.config.getDouble("kill_reward"));
                killer.sendMessage(ChatColor.YELLOW + "Your bounty has increased by " + ChatColor.GOLD + "$" + Config.config.getDouble("kill_reward") + ChatColor.YELLOW + ".");
                Log.info("Player " + killer.getName() + " killed player " + victim.getName() + " their bounty has increased to " + Bounties.getBounty(killer.getUniqueId()) + "!");
            }
            // Runs in both branches, after the logging, so a bounty is collected only once.
            Bounties.setBounty(victim.getUniqueId(), 0);
        }
    }
}
