/*
 * Adds the /guide command. The bare command finds or summons the guide defined for the player's
 * dimension and biome. "talk <id> <topic>" and "hire <id>" take a guide entity UUID and act only
 * on that guide when it is within 32 blocks. Summoning greets a guide already nearby; otherwise it
 * enforces a re-call cooldown kept in the player's persistent data, removes same-id guides in a
 * wide area and spawns a new one. Hiring charges a fixed price and spawns a recruit levelled near
 * the player.
 */
package com.selterel.progression.guide;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.selterel.logic.ClassLogic;
import com.selterel.progression.Prog;
import com.selterel.progression.party.NpcClass;
import com.selterel.progression.party.Wallet;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.phys.AABB;

/** /guide — summon a guide near the player (rediscovery talks to an existing
 *  one) and talk/hire from the screen buttons. */
public final class GuideCommands {
    private GuideCommands() {}

    public static void register(CommandDispatcher<CommandSourceStack> d) {
        // Both subcommands return 1 even when the guide is not found or the action does nothing.
        d.register(Commands.literal("guide")
                .executes(c -> summon(c.getSource().getPlayer()))
                .then(Commands.literal("talk")
                        .then(Commands.argument("id", StringArgumentType.word())
                                .then(Commands.argument("topic", StringArgumentType.word())
                                        .executes(c -> {
                                            ServerPlayer p = c.getSource().getPlayer();
                                            GuideEntity g = guide(p, StringArgumentType.getString(c, "id"));
                                            if (g != null) GuideDialog.talk(p, g, StringArgumentType.getString(c, "topic"));
                                            return 1;
                                        }))))
                .then(Commands.literal("hire")
                        .then(Commands.argument("id", StringArgumentType.word())
                                .executes(c -> {
                                    ServerPlayer p = c.getSource().getPlayer();
                                    GuideEntity g = guide(p, StringArgumentType.getString(c, "id"));
                                    if (g != null) callAdventurer(p, g);
                                    return 1;
                                }))));
    }

    private static GuideEntity guide(ServerPlayer p, String id) {
        if (p == null) return null;
        try {
            // A malformed id makes UUID.fromString throw IllegalArgumentException, which is caught
            // so the too-far message below covers it too. 32 * 32 compares squared distance, i.e.
            // 32 blocks.
            if (p.serverLevel().getEntity(java.util.UUID.fromString(id)) instanceof GuideEntity g
                    && g.distanceToSqr(p) < 32 * 32) return g;
        } catch (IllegalArgumentException ignored) {}
        p.sendSystemMessage(Component.translatable("tensura_classes.guide.too_far").withStyle(net.minecraft.ChatFormatting.RED));
        return null;
    }

    private static int summon(ServerPlayer p) {
        if (p == null) return 0;
        ServerLevel level = p.serverLevel();
        GuideDefs.Def def = GuideDefs.forPlace(level.dimension().location().toString(),
                level.getBiome(p.blockPosition()));
        if (def == null) {
            p.sendSystemMessage(Component.translatable("tensura_classes.guide.none_here").withStyle(net.minecraft.ChatFormatting.GRAY));
            return 0;
        }

        // The player's block box is grown by 48 on every side. Only the first match is greeted,
        // and the cooldown is not touched.
        var near = level.getEntitiesOfClass(GuideEntity.class, new AABB(p.blockPosition()).inflate(48),
                g -> def.id.equals(g.guideId()));
        for (GuideEntity g : near) {
            GuideDialog.talk(p, g, "greet");
            return 1;
        }
        var data = p.getPersistentData();
        long time = level.getGameTime();
        // The tag holds the absolute game tick when a re-call becomes allowed, and an absent tag
        // reads as 0, so the first call passes. The remaining time is shown in seconds: 2400 ticks
        // left gives 120.
        if (time < data.getLong("tc_guide_call") && !p.isCreative()) {
            p.sendSystemMessage(Component.translatable("tensura_classes.guide.cooldown",
                    (data.getLong("tc_guide_call") - time) / 20).withStyle(net.minecraft.ChatFormatting.GRAY));
            return 0;
        }
        // Runs only once the cooldown has passed, clearing same-id guides within 512 blocks so the
        // new spawn is the only one.
        for (GuideEntity g : level.getEntitiesOfClass(GuideEntity.class, new AABB(p.blockPosition()).inflate(512),
                g -> def.id.equals(g.guideId()))) g.discard();

        GuideEntity guide = GuideSpawner.spawn(p, def, 2, 4);
        // The cooldown is set only after a successful spawn, so a failed spawn costs nothing.
        if (guide == null) return 0;
        // 20 ticks × 300 = 6000 ticks.
        data.putLong("tc_guide_call", time + 20L * 300); // 5-minute re-call cooldown
        GuideDialog.talk(p, guide, "greet");
        return 1;
    }

    private static void callAdventurer(ServerPlayer p, GuideEntity g) {
        var def = GuideDefs.DEFS.get(g.guideId());
        // Guides whose definition does not hire, or whose id is no longer loaded, ignore the
        // request without a message.
        if (def == null || !def.hires) return;
        ServerLevel level = p.serverLevel();
        BlockPos spot = GuideSpawner.findSpot(level, g.blockPosition(), 2, 5, p.getRandom());
        if (spot == null) return;

        // The spot and the entity are prepared before paying, so a failure there does not charge
        // the player. A failed payment leaves the entity unadded.
        var a = Prog.RECRUIT.create(level);
        if (a == null) return;
        long price = 20;
        if (!Wallet.pay(p, price)) {
            p.sendSystemMessage(Component.translatable("tensura_classes.party.cannot_afford", Wallet.format(price))
                    .withStyle(net.minecraft.ChatFormatting.RED));
            return;
        }
        a.moveTo(spot.getX() + 0.5, spot.getY(), spot.getZ() + 0.5, 0, 0);
        a.finalizeSpawn(level, level.getCurrentDifficultyAt(spot), MobSpawnType.EVENT, null);
        var d = ClassLogic.data(p);
        // Player level plus -1, 0 or +1, clamped to 1..MAX_LEVEL. Level 10 gives 9 to 11, while a
        // classless player gives 0 to 2, which clamps to 1 or 2.
        int lvl = Math.max(1, Math.min(NpcClass.MAX_LEVEL, (d.hasClass() ? d.level : 1) + p.getRandom().nextInt(3) - 1));
        a.setup(null, lvl, null);
        level.addFreshEntity(a);

        p.sendSystemMessage(Component.literal("§6" + def.name + "§7: ")
                .append(Component.translatable("tensura_classes.guide.hired_intro", a.baseName())));
    }
}
