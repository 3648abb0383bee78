// Stand-in for the LifeStealZ plug-in's player data: a player's max health.
package com.zetaplugins.lifestealz.storage;

import java.util.UUID;

public class PlayerData {

    private final UUID uuid;
    private double maxHealth;

    public PlayerData(UUID uuid, double maxHealth) {
        this.uuid = uuid;
        this.maxHealth = maxHealth;
    }

    public UUID getUuid() { return uuid; }
    public double getMaxHealth() { return maxHealth; }
    public void setMaxHealth(double maxHealth) { this.maxHealth = maxHealth; }
}
