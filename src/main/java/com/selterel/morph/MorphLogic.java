package com.selterel.morph;

import com.selterel.affinity.Affinity;
import com.selterel.compat.Compat;
import com.selterel.data.PlayerClassData;
import com.selterel.logic.ClassLogic;
import com.selterel.logic.ClientAccess;
import com.selterel.net.MorphActionPayload;
import com.selterel.net.MorphPayload;

import dev.architectury.event.EventResult;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillEvents;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.EntityEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Applies a {@link Forms} morph to the server-authoritative player: attribute stat mods
 * (health/speed/damage/armor/jump), collision size, fly ability, plus a poof FX. Clients are
 * told about the form via {@link MorphPayload}.
 *
 * <p>Two sources set {@code data.morph}:
 * <ul>
 *   <li>{@code skill:<id>} — server-driven via skill activation.</li>
 *   <li>{@code effect:<form>} — derived every few ticks from the player's active transformation
 *       mob-effect (dragon/beast/bat).</li>
 * </ul>
 */
public final class MorphLogic {
    private MorphLogic() {}

    private static final ResourceLocation MOD = ResourceLocation.fromNamespaceAndPath("tensura_classes", "morph");
    /** Client-side morph lookup so client code can check the form cheaply. */
    public static Function<Player, String> CLIENT_FORM = p -> "";

    public static String formOf(Player p) {
        // On the client the form comes from the synced lookup, because the server-side data is not
        // read there.
        return p.level().isClientSide ? CLIENT_FORM.apply(p) : ClassLogic.data(p).morph;
    }
    public static boolean isMorphed(Player p) {
        String f = formOf(p);
        return f != null && !f.isEmpty();
    }

    /** source: "skill:<id>", "effect:<form>", or "" for none. */
    public static void morph(ServerPlayer p, String formId, String source) {
        Forms.Form f = Forms.get(formId);
        if (f == null || !f.available()) return;
        PlayerClassData d = ClassLogic.data(p);
        // unmorph with animate false strips the old form's modifiers, flight and Epic Fight switch
        // without a second poof or message, so switching forms plays the effect only once.
        if (!d.morph.isEmpty()) unmorph(p, false);   // strip the previous form's stats first
        d.morph = formId;
        d.morphSource = source;
        applyStats(p, f, d);

        // Epic Fight combat skin: while morphed, switch to the vanilla battle animator.
        // Overlay and model forms are left alone.
        d.restoreEpicFight = !f.traits().contains(Forms.Trait.OVERLAY)
                && !f.isModel()
                && Compat.epicFightVanilla(p, true);

        // This runs after d.morph is set, because onSize reads the new form through formOf when
        // dimensions are recomputed.
        p.refreshDimensions();
        broadcast(p);
        fx(p);
        p.displayClientMessage(Component.translatable("tensura_classes.msg.morphed", f.name())
                .withStyle(ChatFormatting.GREEN), true);
    }

    public static void unmorph(ServerPlayer p, boolean animate) {
        PlayerClassData d = ClassLogic.data(p);
        if (d.morph.isEmpty()) return;
        Forms.Form old = Forms.get(d.morph);
        d.morph = "";
        d.morphSource = "";
        clearStats(p, old);

        // The Epic Fight switch is reverted only if morph turned it on.
        if (d.restoreEpicFight) Compat.epicFightVanilla(p, false);
        d.restoreEpicFight = false;

        p.refreshDimensions();
        broadcast(p);
        if (animate) {
            fx(p);
            p.displayClientMessage(Component.translatable("tensura_classes.msg.unmorphed"), true);
        }
    }

    private static void fx(ServerPlayer p) {
        p.serverLevel().sendParticles(ParticleTypes.POOF, p.getX(), p.getY() + 1.0, p.getZ(), 30, 0.6, 0.8, 0.6, 0.05);
        p.level().playSound(null, p.blockPosition(), SoundEvents.ILLUSIONER_MIRROR_MOVE, SoundSource.PLAYERS, 0.8f, 0.8f);
    }

    /** Per-player last-attack tick for melee-swing pacing (LivingIncomingDamageEvent fires per hit). */
    private static final Map<UUID, Long> LAST_MELEE = new HashMap<>();

    /** Broadcast a one-shot animation clip to viewers AND the owner. */
    public static void playAction(Entity entity, String clip) {
        if (entity.level().isClientSide || clip == null || clip.isEmpty()) return;
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(
                entity, new MorphActionPayload(entity.getId(), clip));
    }

    /**
     * Map a skill to the animation clip key that should play when it's cast.
     * Prefers the skill implementing {@link ActionClipSource}; falls back to a
     * keyword map over the skill id.
     */
    public static String clipForSkill(Object skill, String skillId, int slot) {
        // A skill that names its own clip overrides the keyword match entirely.
        if (skill instanceof ActionClipSource as) return as.actionClip(slot);
        String k = skillId.toLowerCase(Locale.ROOT);
        // The first match wins, so "fire_claw" gives "breath", not "melee".
        if (k.matches(".*(ball|breath|beam|blast|bomb|cannon|ray|bullet|shot|flame|fire|laser|spit|wave).*")) return "breath";
        if (k.matches(".*(roar|howl|shout|scream|aura|intimid|haki|presence|transform|cloak|awaken|rage|frenzy).*")) return "roar";
        if (k.matches(".*(stomp|quake|earth|slam|crush|smash|ground|pound|tremor).*")) return "stomp";
        if (k.matches(".*(bite|fang|devour|predat|gluttony|eat).*")) return "bite";
        if (k.matches(".*(claw|slash|strike|cut|rend).*")) return "melee";
        return "cast";   // magic/skill default
    }

    /**
     * Hook the skill activation event so a morphed player's actives play a matching animation.
     * Failures are swallowed and the event always passes.
     */
    public static void registerSkillActions() {
        SkillEvents.ACTIVATE_SKILL.register((s, entity, keyNumber, slot) -> {
            // Catching Throwable and always passing keeps an animation problem from blocking skill
            // activation.
            try {
                if (entity instanceof ServerPlayer sp && isMorphed(sp)) {
                    ManasSkillInstance inst = s.get();
                    if (inst != null) {
                        playAction(sp, clipForSkill(inst.getSkill(), inst.getSkillId().toString(), slot));
                    }
                }
            } catch (Throwable ignored) {}
            return EventResult.pass();
        });
    }

    /** Melee swing when a morphed player attacks: direct hits only, paced ~0.3s. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onHit(LivingIncomingDamageEvent e) {
        if (!(e.getSource().getEntity() instanceof ServerPlayer sp)) return;
        // getEntity is the attacker, while getDirectEntity is the player only for direct hits, so
        // projectiles and indirect damage are skipped.
        if (e.getSource().getDirectEntity() != sp || !isMorphed(sp)) return;   // direct melee only
        long now = sp.level().getGameTime();
        Long last = LAST_MELEE.get(sp.getUUID());
        // 6 ticks is 0.3 s at 20 ticks per second. The event can fire several times for one swing.
        if (last != null && now - last < 6) return;   // ignore re-hits within a swing
        LAST_MELEE.put(sp.getUUID(), now);
        playAction(sp, "melee");
    }

    public static void broadcast(ServerPlayer p) {
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(
                p, new MorphPayload(p.getId(), ClassLogic.data(p).morph));
    }

    // ─── stat mods ─────────────────────────────────────────────────────────────────

    private static void mod(Player p, Holder<Attribute> attr, double value, AttributeModifier.Operation op) {
        AttributeInstance inst = p.getAttribute(attr);
        if (inst == null) return;
        // The old modifier is removed first because vanilla rejects a second modifier with the
        // same id, so this handles re-application on login or a form swap. A value of 0 leaves the
        // attribute unmodified.
        inst.removeModifier(MOD);
        if (value != 0) inst.addTransientModifier(new AttributeModifier(MOD, value, op));
    }

    private static void applyStats(ServerPlayer p, Forms.Form f, PlayerClassData d) {
        // Attack scales with class level; Moon/Lycan subclasses get a bonus.
        boolean cls = "moon".equals(d.subclassId) || "lycan".equals(d.subclassId);
        // For example, at level 10 lvl is 1.8; with attack 4 and a moon subclass the damage bonus
        // is 4 * 1.8 * 1.5 = 10.8.
        double lvl = 1.0 + d.level * 0.08;
        double bonus = cls ? 1.5 : 1.0;
        // The ratio is read before any modifier changes, and the divisor is floored at 1 to avoid
        // dividing by zero. For example, 10 of 20 HP is 0.5; with hp 0.5 as a total multiplier,
        // max becomes 30 and health becomes 15.
        float healthRatio = p.getHealth() / Math.max(1f, p.getMaxHealth());           // preserve HP ratio
        mod(p, Attributes.MAX_HEALTH,      f.hp() * (cls ? 1.3 : 1.0),    AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        mod(p, Attributes.MOVEMENT_SPEED,  f.speed(),                     AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
        mod(p, Attributes.ATTACK_DAMAGE,   f.attack() * lvl * bonus,      AttributeModifier.Operation.ADD_VALUE);
        mod(p, Attributes.ARMOR,           f.armor() * (cls ? 1.5 : 1.0), AttributeModifier.Operation.ADD_VALUE);
        mod(p, Attributes.JUMP_STRENGTH,   f.jump(),                      AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
        // Wide forms can step up ledges a player would normally hop.
        mod(p, Attributes.STEP_HEIGHT, f.width() > 1f ? 0.6 : 0.0, AttributeModifier.Operation.ADD_VALUE);
        // Stealth forms raise presence concealment.
        BuiltInRegistries.ATTRIBUTE.getHolder(ResourceLocation.fromNamespaceAndPath("tensura", "presence_concealment"))
                .ifPresent(a -> mod(p, a, f.traits().contains(Forms.Trait.STEALTH) ? 2.0 : 0.0, AttributeModifier.Operation.ADD_VALUE));
        if (f.traits().contains(Forms.Trait.FLY)) {
            p.getAbilities().mayfly = true;
            p.onUpdateAbilities();
        }
        // Health is floored at 1, so changing form can never kill the player.
        p.setHealth(Math.max(1f, p.getMaxHealth() * healthRatio));
    }

    private static void clearStats(ServerPlayer p, Forms.Form f) {
        // This must be read before the modifiers are removed below, or the ratio would use the
        // un-morphed max.
        float healthRatio = p.getHealth() / Math.max(1f, p.getMaxHealth());
        for (Holder<Attribute> a : new Holder[] {Attributes.MAX_HEALTH, Attributes.MOVEMENT_SPEED,
                Attributes.ATTACK_DAMAGE, Attributes.ARMOR, Attributes.JUMP_STRENGTH, Attributes.STEP_HEIGHT}) {
            AttributeInstance inst = p.getAttribute(a);
            if (inst != null) inst.removeModifier(MOD);
        }
        BuiltInRegistries.ATTRIBUTE.getHolder(ResourceLocation.fromNamespaceAndPath("tensura", "presence_concealment"))
                .ifPresent(a -> {
                    AttributeInstance inst = p.getAttribute(a);
                    if (inst != null) inst.removeModifier(MOD);
                });
        // Creative and spectator players keep their own flight.
        if (f != null && f.traits().contains(Forms.Trait.FLY)
                && !p.isCreative() && !p.isSpectator()) {
            p.getAbilities().mayfly = false;
            p.getAbilities().flying = false;
            p.onUpdateAbilities();
        }
        // The new health is clamped to the restored max and floored at 1.
        p.setHealth(Math.max(1f, Math.min(p.getMaxHealth(), p.getMaxHealth() * healthRatio)));
    }

    // ─── effect-driven morph (dragon/beast/bat) + tick traits ──────────────────────

    private static Holder<MobEffect> effect(String id) {
        return BuiltInRegistries.MOB_EFFECT.getHolder(ResourceLocation.parse(id)).orElse(null);
    }

    /** Dragon tier from base max EP: 0 below 400k, 1 from 400k, 2 from 2M. */
    public static int dragonTier(ServerPlayer p) {
        double ep = 0;
        try { ep = EnergyHelper.getBaseMaxEP(p); } catch (Throwable ignored) {}
        // If the EP lookup fails, the tier is 0. For example, 400,000 gives tier 1 and 2,000,000
        // gives tier 2.
        return ep >= 2_000_000 ? 2 : ep >= 400_000 ? 1 : 0;
    }

    /** The form the player's active transformation effect implies, or "" for none. */
    private static String effectForm(ServerPlayer p, PlayerClassData d) {
        Holder<MobEffect> dragon = effect("tensura:dragon_mode");
        if (dragon != null && p.hasEffect(dragon)) {
            // Dragon mode is checked first, so it wins when several transformation effects are
            // active.
            return Forms.dragonFor(Affinity.norm(d.affinity), dragonTier(p));
        }
        Holder<MobEffect> beast = effect("tensura:beast_transformation");
        if (beast != null && p.hasEffect(beast)) return "lycan".equals(d.subclassId) ? "werewolf" : "direwolf";
        Holder<MobEffect> bat = effect("tensura:bats_mode");
        if (bat != null && p.hasEffect(bat)) return "giant_bat";
        return "";
    }

    @SubscribeEvent
    public static void onTick(PlayerTickEvent.Post e) {
        if (!(e.getEntity() instanceof ServerPlayer p)) {
            // Client-side: floor a spider player's rise on a wall.
            Player c = e.getEntity();
            if (c.level().isClientSide && c.horizontalCollision && "spider".equals(formOf(c))) {
                Vec3 v = c.getDeltaMovement();
                // The client floors its own vertical motion, since it moves the local player
                // itself.
                c.setDeltaMovement(v.x, Math.max(v.y, 0.2), v.z);   // achievable climb rate
            }
            return;
        }
        PlayerClassData d = ClassLogic.data(p);
        Forms.Form f = Forms.get(d.morph);

        // Climbing forms: right against a wall, floor the rise so you climb at a walking pace.
        if (f != null && f.traits().contains(Forms.Trait.CLIMB) && p.horizontalCollision) {
            Vec3 v = p.getDeltaMovement();
            p.setDeltaMovement(v.x, Math.max(v.y, 0.2), v.z);
            // Climbing resets fall distance so a long wall climb does not cause fall damage.
            p.fallDistance = 0;
        }

        // The 40- and 20-tick checks below only run on ticks that pass this gate, so their
        // intervals must stay multiples of 10.
        if (p.tickCount % 10 != 0) return;   // throttle the heavier checks

        // Derived source: morph into the effect's form while the effect lasts.
        String want = effectForm(p, d);
        if (!want.isEmpty()) {
            // An effect-driven form never replaces a skill-driven one; it only fills an empty slot
            // or swaps one effect form for another.
            boolean free = d.morph.isEmpty() || d.morphSource.startsWith("effect:");
            if (free && !want.equals(d.morph)) morph(p, want, "effect:" + want);
        } else if (d.morphSource.startsWith("effect:")) {
            unmorph(p, true);   // the transformation ended
        }

        // Re-read, since the morph or unmorph above may have changed d.morph.
        Forms.Form active = Forms.get(d.morph);
        if (active == null) return;

        // Trait buffs, refreshed every 2s.
        if (p.tickCount % 40 == 0) {
            if (active.traits().contains(Forms.Trait.SWIM)) {
                // Durations of 100 ticks outlast the 40-tick refresh, so the buff never lapses
                // between refreshes.
                p.addEffect(new MobEffectInstance(MobEffects.WATER_BREATHING, 100, 0, true, false));
                p.addEffect(new MobEffectInstance(MobEffects.DOLPHINS_GRACE, 100, 0, true, false));
            }
            if (active.traits().contains(Forms.Trait.NIGHT))
                p.addEffect(new MobEffectInstance(MobEffects.NIGHT_VISION, 300, 0, true, false));
            if (active.traits().contains(Forms.Trait.FIREPROOF))
                p.addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, 100, 0, true, false));
            // Flight is granted again if something else cleared mayfly while the form is active.
            if (active.traits().contains(Forms.Trait.FLY) && !p.getAbilities().mayfly) {
                p.getAbilities().mayfly = true;
                p.onUpdateAbilities();
            }
        }

        // Skill-driven form drains Magicule every second; it ends when the Magicule runs out.
        if (p.tickCount % 20 == 0 && d.morphSource.startsWith("skill:")) {
            try {
                IExistence ex = TensuraStorages.getExistenceFrom(p);
                // For example, with a max Magicule of 10,000 the drain is 2 + 20 = 22 per second.
                double drain = 2.0 + EnergyHelper.getMaxMagicule(p) * 0.002;
                // If the player cannot pay the full drain, the form ends and nothing is deducted.
                if (ex.getMagicule() < drain) unmorph(p, true);
                else { ex.setMagicule(ex.getMagicule() - drain); ex.markDirty(); }
            } catch (Throwable ignored) {}
        }
    }

    // ─── collision size + item use ─────────────────────────────────────────────────

    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onSize(EntityEvent.Size e) {
        if (!(e.getEntity() instanceof Player p)) return;
        String morph;
        // Any failure while reading the form leaves the default size untouched.
        try { morph = formOf(p); } catch (Throwable t) { return; }
        Forms.Form f = Forms.get(morph);
        if (f == null) return;
        // The morph form dictates bounding size and eye height, clamped to a sane range.
        float w = f.width(), h = f.height();
        // If a form has an entity type, its width only ever widens the form's own width, while its
        // height replaces the form's height.
        if (f.type() != null) {
            // Widen to the entity type's width and take its height.
            w = Math.max(w, f.type().getWidth());
            h = f.type().getHeight();
        }
        // For example, a width of 3 clamps to 1.4 and a height of 0.3 clamps to 0.6. Eye height is
        // 85% of height, so 2.0 gives 1.7.
        w = Math.max(0.5f, Math.min(1.4f, w));
        h = Math.max(0.6f, Math.min(2.4f, h));
        e.setNewSize(EntityDimensions.scalable(w, h).withEyeHeight(h * 0.85f));
    }

    @SubscribeEvent
    public static void onUse(PlayerInteractEvent.RightClickItem e) {
        if (!isMorphed(e.getEntity())) return;
        Forms.Form f = Forms.get(formOf(e.getEntity()));
        // Overlay forms keep normal item use; every other form cancels right-click item use.
        if (f != null && !f.traits().contains(Forms.Trait.OVERLAY)) e.setCanceled(true);
    }

    /** Resend our morph to a player who just began tracking us. */
    @SubscribeEvent
    public static void onTrack(PlayerEvent.StartTracking e) {
        if (!(e.getTarget() instanceof ServerPlayer target) || !(e.getEntity() instanceof ServerPlayer tracker)) return;
        String morph = ClassLogic.data(target).morph;
        // Nothing is sent for an empty form, so a tracker treats players it has no payload for as
        // unmorphed.
        if (!morph.isEmpty()) PacketDistributor.sendToPlayer(tracker, new MorphPayload(target.getId(), morph));
    }

    /** Re-apply stats + resync on login (transient modifiers don't persist across sessions). */
    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent e) {
        if (!(e.getEntity() instanceof ServerPlayer p)) return;
        PlayerClassData d = ClassLogic.data(p);
        Forms.Form f = Forms.get(d.morph);
        // A saved form id that no longer resolves is cleared here instead of being applied.
        if (f != null) { applyStats(p, f, d); p.refreshDimensions(); broadcast(p); }
        else d.morph = "";
    }

    /** End the form on respawn. */
    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent e) {
        if (!(e.getEntity() instanceof ServerPlayer p)) return;
        PlayerClassData d = ClassLogic.data(p);
        if (!d.morph.isEmpty()) {
            // Only the form state and the Epic Fight switch are reset here; clearStats is not
            // called on respawn.
            d.morph = ""; d.morphSource = "";
            if (d.restoreEpicFight) Compat.epicFightVanilla(p, false);
            d.restoreEpicFight = false;
            p.refreshDimensions();
            broadcast(p);
        }
    }

    /** Client: is the local player morphed? */
    public static boolean localMorphed() {
        PlayerClassData d = ClientAccess.data();
        return d != null && !d.morph.isEmpty();
    }
}
