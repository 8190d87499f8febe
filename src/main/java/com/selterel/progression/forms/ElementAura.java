package com.selterel.progression.forms;

import com.selterel.affinity.Affinity;
import com.selterel.data.PlayerClassData;
import com.selterel.logic.ClassLogic;

import dev.architectury.event.EventResult;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.api.SkillEvents;
import io.github.manasmods.tensura.particle.option.ShockWaveParticleOptions;
import io.github.manasmods.tensura.particle.option.SimpleAuraParticleOptions;
import io.github.manasmods.tensura.registry.particle.TensuraParticleTypes;

import java.util.Locale;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Weak elemental particle emitter — a thin colored aura plus a faint signature particle keyed to
 * the player's current element. The element is read from the morph, a held element, an enabled
 * elemental transform skill, or the elemental transformation effect with the player's affinity.
 *
 * <p>Particles are sent from the server level to nearby clients.</p>
 */
@EventBusSubscriber(modid = "tensura_classes")
public final class ElementAura {

    private static boolean registered;

    private ElementAura() {
    }

    public static void init() {
        // A second call returns here, so the cast listener is registered only once.
        if (registered) return;
        registered = true;

        // Elemental-magic casts erupt a colored burst (aura ring + shockwave + signature particle).
        SkillEvents.ACTIVATE_SKILL.register((s, e, h, apr) -> {
            try {
                final ManasSkillInstance inst = s.get();
                if (inst == null || !(e instanceof ServerPlayer player)) {
                    return EventResult.pass();
                }
                final String path = inst.getSkillId().getPath().toLowerCase(Locale.ROOT);
                // Substring match on the lower-cased id, so any id containing one of these words
                // qualifies, e.g. "water_breath" or "magic_lightning_x".
                final boolean magicish = path.matches(
                        ".*(manipulation|domination|breath|transform|_magic_|flame|fire|water|wind"
                                + "|earth|lightning|darkness|light|space|ice).*");
                if (!magicish) {
                    return EventResult.pass();
                }
                final String el = elementOf(path);
                // A path can pass the keyword test yet map to no known element, e.g. "domination";
                // no burst then.
                if (!el.isEmpty()) {
                    burst(player, el);
                }
            } catch (final Throwable ignored) {
            }
            // Always passes, so the activation itself is never cancelled or altered.
            return EventResult.pass();
        });
    }

    /** Element named by a skill/effect id, via the affinity keyword map. Empty when unknown. */
    static String elementOf(final String path) {
        final String e = Affinity.norm(Affinity.guess(path));
        return Affinity.ELEMENTS.contains(e) ? e : "";
    }

    /** The element the player is actively wielding, or "" for none. */
    static String auraElement(final ServerPlayer p) {
        final PlayerClassData d = ClassLogic.data(p);
        final String morph = d.morph == null ? "" : d.morph;
        // Beast morphs carry their element in the morph id.
        if (morph.startsWith("beast_")) {
            // "beast_water_wolf" splits to 3 parts and yields "WATER". With fewer than 3 parts the
            // later sources are checked. The result is not checked against Affinity.ELEMENTS.
            final String[] bp = morph.split("_");
            if (bp.length >= 3) return bp[1].toUpperCase(Locale.ROOT);
        }
        // Dragon morphs map their variant name to an element.
        if (morph.startsWith("dragon_")) {
            // Any dragon morph returns here, even for an unlisted variant, which yields "". Held
            // elements and skills are then never consulted.
            return switch (morph.split("_").length > 1 ? morph.split("_")[1] : "") {
                case "ember" -> "FLAME";
                case "water", "tide", "frost" -> "WATER";
                case "wind", "storm" -> "WIND";
                case "thorn" -> "EARTH";
                case "light" -> "LIGHT";
                case "dark" -> "DARKNESS";
                case "void" -> "SPACE";
                default -> "";
            };
        }
        // Spirit morphs carry their element in the morph id.
        if (morph.startsWith("spirit_")) {
            final String[] bp = morph.split("_");
            // Same split rule as beast morphs, also without checking the element list.
            if (bp.length >= 3) return bp[1].toUpperCase(Locale.ROOT);
        }
        // Wearing an absorbed element.
        final String held = ElementHold.element(p);
        if (!held.isEmpty()) return held;
        // Any enabled *transform* skill, but only when it maps to a recognisable element.
        try {
            // The first toggled transform skill in iteration order that maps to an element wins.
            for (final ManasSkillInstance s : SkillAPI.getSkillsFrom(p).getLearnedSkills()) {
                if (!s.isToggled()) continue;
                final String sp = s.getSkillId().getPath();
                if (sp.contains("transform")) {
                    final String el = elementOf(sp);
                    if (!el.isEmpty()) return el;
                }
            }
        } catch (final Throwable ignored) {
        }
        // Elemental transformation effect with the element read from the player's affinity.
        if (has(p, "tensura:magic_elemental_transformation")) {
            final String e = Affinity.norm(d.affinity);
            if (Affinity.ELEMENTS.contains(e)) return e;
        }
        // No element in use: no aura.
        return "";
    }

    /**
     * An id with no registered effect yields false instead of failing.
     */
    static boolean has(final LivingEntity e, final String id) {
        return BuiltInRegistries.MOB_EFFECT.getHolder(ResourceLocation.parse(id))
                .map(e::hasEffect).orElse(false);
    }

    static float[] rgb(final String el) {
        final int c = Affinity.color(el);
        // Unpacks 0xRRGGBB into 0..1 floats. 0xFF8000 gives {1.0, 0.502, 0.0}.
        return new float[]{((c >> 16) & 0xFF) / 255f, ((c >> 8) & 0xFF) / 255f, (c & 0xFF) / 255f};
    }

    /** Signature particle for an element, falling back to a generic sparkle if a type is absent. */
    static ParticleOptions particle(final String el) {
        try {
            return switch (el) {
                case "FLAME" -> TensuraParticleTypes.RED_FIRE.get();
                case "WATER" -> TensuraParticleTypes.SNOWFLAKE.get();
                case "WIND" -> TensuraParticleTypes.LIGHTNING_SPARK.get();
                case "EARTH" -> new BlockParticleOption(ParticleTypes.FALLING_DUST,
                        Blocks.COARSE_DIRT.defaultBlockState());
                case "DARKNESS" -> TensuraParticleTypes.BLACK_FIRE.get();
                case "LIGHT" -> TensuraParticleTypes.SOLAR_FLASH.get();
                case "SPACE" -> ParticleTypes.REVERSE_PORTAL;
                default -> ParticleTypes.ENCHANT;
            };
        } catch (final Throwable t) {
            // Used when a particle type lookup throws.
            return ParticleTypes.ENCHANT;
        }
    }

    @SubscribeEvent
    public static void tick(final PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer p)) return;
        // The aura is emitted only every 4th tick, and never for spectators or invisible players.
        if ((p.tickCount % 4) != 0 || p.isSpectator() || p.isInvisible()) return;
        final String el;
        try {
            el = auraElement(p);
        } catch (final Throwable t) {
            return;
        }
        if (el.isEmpty()) return;
        // 40 is a multiple of 4, so the shockwave pulses on every 10th emitted tick, once per 40
        // ticks.
        aura(p, el, (p.tickCount % 40) == 0);
    }

    /** Resting colored aura (ring + signature) with a slow faint shockwave pulse. */
    static void aura(final ServerPlayer p, final String el, final boolean pulse) {
        final ServerLevel level = p.serverLevel();
        final float[] c = rgb(el);
        // Width is floored at 0.6 so narrow bodies still get a visible ring.
        final double w = Math.max(0.6, p.getBbWidth());
        final double h = p.getBbHeight();
        // Aura ring hugging the body — the "colored shell".
        try {
            // Ring centred at mid-body. Its spread scales with width and height, so larger
            // entities get a wider shell.
            level.sendParticles(
                    new SimpleAuraParticleOptions(c[0], c[1], c[2], 0.55f, (float) (0.5 + w * 0.4), -0.03f, 18),
                    p.getX(), p.getY() + h * 0.5, p.getZ(), 5, w * 0.45, h * 0.4, w * 0.45, 0.01);
            if (pulse) {
                level.sendParticles(
                        new ShockWaveParticleOptions(c[0], c[1], c[2], 0.45f, (float) (w * 2.2), 0.0f, false),
                        p.getX(), p.getY() + 0.05, p.getZ(), 1, 0, 0, 0, 0);
            }
        } catch (final Throwable ignored) {
        }
        // sparse element flecks in the signature particle
        level.sendParticles(particle(el), p.getX(), p.getY() + h * 0.5, p.getZ(), 2, w * 0.5, h * 0.45, w * 0.5, 0.01);
    }

    /** Big flash when elemental magic is cast — the element colour erupts around the caster. */
    static void burst(final ServerPlayer p, final String el) {
        final ServerLevel level = p.serverLevel();
        final float[] c = rgb(el);
        final double h = p.getBbHeight();
        try {
            level.sendParticles(
                    new SimpleAuraParticleOptions(c[0], c[1], c[2], 0.7f, 1.1f, -0.05f, 14),
                    p.getX(), p.getY() + h * 0.5, p.getZ(), 14, 0.5, h * 0.4, 0.5, 0.03);
            level.sendParticles(
                    new ShockWaveParticleOptions(c[0], c[1], c[2], 0.6f, 3.0f, 0.0f, false),
                    p.getX(), p.getY() + 0.1, p.getZ(), 1, 0, 0, 0, 0);
        } catch (final Throwable ignored) {
        }
        // Uses the same signature particle as the resting aura, but with more particles and a
        // higher speed than the idle flecks.
        level.sendParticles(particle(el), p.getX(), p.getY() + h * 0.6, p.getZ(), 12, 0.6, h * 0.4, 0.6, 0.04);
    }
}
