/*
 * Runs one conversation turn between a player and a guide entity, looking up the guide's
 * definition by the id the entity carries. A first meeting is stamped with the game time in the
 * player's "tc_guides_met" tag, and both quest hooks fire on every turn. A per-player talk
 * counter, shared across all guides and kinds, rotates which pooled line is spoken. The kind picks
 * lore, a hint plus personal tips, or the current quest objective; anything else greets. Each turn
 * ends with clickable chips that run the talk command again for this entity's UUID.
 */
package com.selterel.progression.guide;

import com.selterel.data.PlayerClassData;
import com.selterel.logic.ClassLogic;
import com.selterel.progression.party.Parties;
import com.selterel.progression.party.Ui;
import com.selterel.progression.quest.QuestHooks;
import com.selterel.progression.rpg.Rpg;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;

/** The conversation itself: three kinds of talk, the personal tips (only things
 *  that actually apply to this player), a click-to-ask chip, and the small prop
 *  of remembering when you first met them. */
public final class GuideDialog {
    private GuideDialog() {}

    public static void talk(ServerPlayer sp, GuideEntity entity, String kind) {
        GuideDefs.Def g = GuideDefs.DEFS.get(entity.guideId());
        // An entity whose id has no definition gets no reply and no chips.
        if (g == null) return;

        // getCompound hands back a new, detached tag when the key is absent, so the put below is
        // what actually saves a first meeting.
        CompoundTag met = sp.getPersistentData().getCompound("tc_guides_met");
        boolean firstMeet = !met.contains(g.id);
        if (firstMeet) {
            met.putLong(g.id, sp.level().getGameTime());
            sp.getPersistentData().put("tc_guides_met", met);
        }
        QuestHooks.fire(sp, "sd:guide_" + g.id);
        QuestHooks.fire(sp, "sd:guide_any");

        String nameTag = "§6" + g.name + "§7: ";
        // The value is read before it is incremented, so a player's very first talk uses index 0
        // of the pool.
        int n = sp.getPersistentData().getInt("tc_guide_talks");
        sp.getPersistentData().putInt("tc_guide_talks", n + 1);

        switch (kind) {
            case "lore" -> say(sp, nameTag, pick(g.lore, n));
            case "hint" -> {
                say(sp, nameTag, pick(g.hints, n));
                // Tips come after the hint line, one bullet per message; an empty tip list adds
                // nothing.
                for (Component tip : personal(sp)) sp.sendSystemMessage(Component.literal("§7  • ").append(tip));
            }
            case "next" -> {
                Component step = QuestHooks.objective(sp);
                if (step != null) {
                    sp.sendSystemMessage(Component.literal(nameTag).append(
                            Component.translatable("tensura_classes.guide.next", step.copy().withStyle(ChatFormatting.YELLOW))));
                } else {
                    say(sp, nameTag, "§fYour story is your own now. Explore, and come back when you need a hand.");
                }
                if (g.chapter != null) {
                    sp.sendSystemMessage(Component.translatable("tensura_classes.guide.chapter", g.chapter).withStyle(ChatFormatting.DARK_AQUA));
                }
            }
            // Covers "greet", which is sent on a right-click, and any unrecognised kind.
            default -> {
                sp.sendSystemMessage(Ui.rule(entity.getDisplayName().copy()));
                // A first meeting always opens with the first greeting; later greetings rotate
                // with the counter.
                say(sp, nameTag, pick(g.greeting, firstMeet ? 0 : n));
            }
        }

        // a small prompt to keep talking — always present, so approaching never
        // dead-ends in a bare chat line
        MutableComponent chips = Component.empty()
                .append(Ui.button(Component.translatable("tensura_classes.guide.ask_lore"), "/guide talk " + entity.getUUID() + " lore", null, ChatFormatting.AQUA))
                .append(" ")
                .append(Ui.button(Component.translatable("tensura_classes.guide.ask_hint"), "/guide talk " + entity.getUUID() + " hint", null, ChatFormatting.GREEN))
                .append(" ")
                .append(Ui.button(Component.translatable("tensura_classes.guide.ask_next"), "/guide talk " + entity.getUUID() + " next", null, ChatFormatting.GOLD));
        // The hire chip appears only for definitions that allow hiring, after the three talk
        // chips.
        if (g.hires) {
            chips.append(" ").append(Ui.button(Component.translatable("tensura_classes.guide.ask_hire"),
                    "/guide hire " + entity.getUUID(), null, ChatFormatting.LIGHT_PURPLE));
        }
        sp.sendSystemMessage(chips);
    }

    private static String pick(List<String> pool, int n) {
        if (pool == null || pool.isEmpty()) return "...";
        // floorMod keeps the index in range even if the counter wraps negative; for example, n = 7
        // with 3 lines gives index 1, and n = -1 gives index 2.
        return pool.get(Math.floorMod(n, pool.size()));
    }

    private static void say(ServerPlayer sp, String prefix, String line) {
        // The §f after the prefix switches the spoken text to white, and every {player} in it
        // becomes the player's scoreboard name.
        sp.sendSystemMessage(Component.literal(prefix + "§f" + line.replace("{player}", sp.getScoreboardName())));
    }

    /** Tips that apply to this player's current state. */
    static List<Component> personal(ServerPlayer sp) {
        PlayerClassData d = ClassLogic.data(sp);
        List<Component> tips = new ArrayList<>();
        if (!d.hasClass()) {
            tips.add(Component.translatable("tensura_classes.guide.tip.class"));
        } else if (d.availablePoints() > 0) {
            tips.add(Component.translatable("tensura_classes.guide.tip.points", d.availablePoints()));
        }
        // Fewer than 5 allocated points counts as not having started on the RPG stats.
        if (Rpg.loaded() && Rpg.totalAllocated(sp) < 5) {
            tips.add(Component.translatable("tensura_classes.guide.tip.rpg"));
        }
        if (Parties.ftb() && Parties.party(sp) == null) {
            tips.add(Component.translatable("tensura_classes.guide.tip.party"));
        }
        // A null affinity and an empty one are treated alike.
        if (d.affinity == null || d.affinity.isEmpty()) {
            tips.add(Component.translatable("tensura_classes.guide.tip.soul"));
        }
        return tips;
    }
}
