// Stand-in for Minecraft's Player: inventory, abilities, item cooldowns, chat output, melee attack, crouch size.
package net.minecraft.world.entity.player;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.CriticalHitEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public class Player extends LivingEntity {
    private static final EntityDimensions CROUCHING = EntityDimensions.scalable(0.6f, 1.5f).withEyeHeight(1.27f);
    private final String name;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    private Pose pose = Pose.STANDING;

    public Player(Level level, String name) {
        super(EntityType.PLAYER, level);
        this.name = name;
        getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(1);
        getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(0.1);
        refreshDimensions();
    }

    public String getScoreboardName() { return name; }

    public com.mojang.authlib.GameProfile getGameProfile() { return new com.mojang.authlib.GameProfile(getUUID(), name); }

    @Override public Component getName() { return Component.literal(name); }

    public Inventory getInventory() { return inventory; }

    public Abilities getAbilities() { return abilities; }

    public ItemCooldowns getCooldowns() { return cooldowns; }

    public void onUpdateAbilities() { if (!abilities.mayfly) abilities.flying = false; }

    /**
     * Reads the instabuild ability, while Minecraft's answer comes from the player's game mode.
     */
    public boolean isCreative() { return abilities.instabuild; }

    /**
     * Always false in this stub, unlike Minecraft, where it follows the game mode.
     */
    public boolean isSpectator() { return false; }

    @Override public ItemStack getMainHandItem() { return inventory.getSelected(); }

    @Override public ItemStack getOffhandItem() { return inventory.getItem(Inventory.OFFHAND); }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        inventory.setItem(hand == InteractionHand.MAIN_HAND ? inventory.selected : Inventory.OFFHAND, stack);
    }

    // No item entities here: what a player drops is kept on its level.
    public void drop(ItemStack stack, boolean throwRandomly) { if (!stack.isEmpty()) level().dropped.add(stack); }

    public void sendSystemMessage(Component message) { displayClientMessage(message, false); }

    // Chat prints the text, then each clickable part's command (run or suggested), so it can be typed back.
    public void displayClientMessage(Component message, boolean actionBar) {
        var local = Minecraft.getInstance().player; // another player's chat (not this client's) is marked with their name
        String to = local == null || local.getUUID().equals(getUUID()) ? "] " : " @" + name + "] ";
        System.out.println((actionBar ? "[actionbar" : "[chat") + to + message.getString());
        clicks(message);
    }

    private static void clicks(Component c) {
        ClickEvent e = c.getStyle().clickEvent();
        if (e != null) System.out.println((e.action() == ClickEvent.Action.RUN_COMMAND ? "[click] " : "[suggest] ") + e.value());
        else for (Component s : c.getSiblings()) clicks(s);
    }

    // A melee hit: attack_damage through a player-attack source, critical when falling (CriticalHitEvent decides).
    public void attack(Entity target) {
        // Leaves out the attack-strength charge, knockback, sweeping and enchantment damage of
        // Minecraft's attack; its critical test also needs full charge and rules out climbing,
        // water, blindness and riding.
        float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE);
        boolean crit = fallDistance > 0 && !onGround() && !isSprinting();
        CriticalHitEvent ev = NeoForge.EVENT_BUS.post(new CriticalHitEvent(this, target, 1.5f, crit));
        if (ev.isCriticalHit()) damage *= ev.getDamageMultiplier();
        swinging = true;
        swingTime = 0;
        target.hurt(damageSources().playerAttack(this), damage);
    }

    /**
     * Only crouching or standing, while Minecraft also gives swimming, sleeping and fall-flying
     * poses.
     */
    @Override public Pose getPose() { return isShiftKeyDown() && !abilities.flying ? Pose.CROUCHING : Pose.STANDING; }

    @Override
    public EntityDimensions getDimensions(Pose pose) {
        return pose == Pose.CROUCHING ? CROUCHING : getType().getDimensions().withEyeHeight(1.62f);
    }

    @Override protected boolean hasGravity() { return !abilities.flying; }

    // A dead player stays in the level until the game respawns it.
    @Override public void die(DamageSource source) {}

    @Override
    public void tick() {
        super.tick();
        if (getPose() != pose) { pose = getPose(); refreshDimensions(); }
        cooldowns.tick();
        // Only the Post event is posted, while NeoForge also posts PlayerTickEvent.Pre before a
        // player's tick.
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(this));
    }
}
