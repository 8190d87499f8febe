/*
 * Builds the chat menus a server player sees for an NPC ally. `open` prints a header and the
 * `summary` line, then branches on who owns the ally: an unclaimed ally gets a hire pitch, another
 * team's ally gets a "serves" line, and the player's own party's ally gets the `controls` row.
 * Each button is a clickable command of the form prefix, verb, then the ally's UUID, so the
 * command handlers find the ally by UUID. `classes` lays every class definition out as a button
 * grid whose cells run the assign command.
 */
package com.selterel.progression.party;

import com.selterel.data.ClassDefs;

import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

/**
 * The party/recruit interaction menu — RPG-styled, with the class-bound controls:
 * orders, retrain, and the recruit hire pitch.
 */
public final class RecruitMenu {
    private RecruitMenu() {}

    /** The one-line RPG summary — class, level, EP, element, HP. */
    public static Component summary(LivingEntity ally) {
        // EP stays 0 when `EnergyHelper` throws anything at all, so the summary still renders
        // rather than failing.
        double ep = 0;
        try { ep = EnergyHelper.getMaxEP(ally); } catch (Throwable ignored) {}
        // `copy()` gives a fresh mutable component to append to, leaving the component returned by
        // `className` unchanged.
        return NpcClass.className(NpcClass.classId(ally)).copy()
                .append(Component.literal(" Lv " + NpcClass.level(ally))
                        .withStyle(ChatFormatting.WHITE))
                .append(Component.literal(" · EP " + Ui.num(ep))
                        .withStyle(ChatFormatting.AQUA))
                .append(Component.literal(" · ")
                        .withStyle(ChatFormatting.DARK_GRAY))
                .append(NpcClass.elementName(NpcClass.element(ally))
                        .withStyle(ChatFormatting.LIGHT_PURPLE))
                .append(Component.literal(
                        " · HP " + Ui.num(ally.getHealth()) + "/" + Ui.num(ally.getMaxHealth()))
                        .withStyle(ChatFormatting.RED));
    }

    public static void open(ServerPlayer player, RecruitEntity ally) {
        String uid = ally.getUUID().toString();
        player.sendSystemMessage(Ui.rule(
                Component.literal(ally.baseName()).withStyle(ChatFormatting.GOLD)));
        // RPG identity line: class · level · EP · element · HP.
        player.sendSystemMessage(summary(ally));

        // A null team marks an unclaimed ally, and a null party means the player has no party.
        UUID ownerTeam = NpcClass.team(ally);
        UUID playerParty = Parties.party(player);

        if (ownerTeam == null) {
            // Unclaimed recruit — the hire pitch.
            var rc = ClassDefs.get(NpcClass.classId(ally));
            // The class name falls back to "?" when the ally's class id has no definition, and the
            // price is written out in coins by `Wallet.format`.
            player.sendSystemMessage(Component.translatable("tensura_classes.party.pitch",
                              rc == null ? "?" : rc.name, Wallet.format(ally.price()))
                      .withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC));
            // Without a party the player is not offered hiring; instead the suggest button copies
            // the team-create command into the chat box for them to finish.
            if (playerParty == null) {
                player.sendSystemMessage(
                        Component.translatable("tensura_classes.party.need_party")
                                .withStyle(ChatFormatting.YELLOW)
                                .append(" ").append(Ui.suggest(Component.translatable("tensura_classes.party.create"),
                                        "/ftbteams party create ", ChatFormatting.GREEN)));
            } else {
                player.sendSystemMessage(Ui.button(
                        Component.translatable("tensura_classes.party.hire",
                                Wallet.format(ally.price())),
                        "/party hire " + uid,
                        Component.translatable("tensura_classes.party.hire.hover"),
                        ChatFormatting.GREEN));
            }
            // Returning here keeps the ownership checks below from running on an unclaimed ally.
            return;
        }
        // A player with no party also lands here, because `equals(null)` is false for the non-null
        // owner team.
        if (!ownerTeam.equals(playerParty)) {
            player.sendSystemMessage(Component.translatable("tensura_classes.party.serves",
                    Parties.name(ownerTeam)).withStyle(ChatFormatting.GRAY));
            return;
        }
        controls(player, ally, "/party");
    }

    /** The control row — orders, retrain, give and dismiss buttons, followed by the XP line. */
    static void controls(ServerPlayer player, LivingEntity ally, String prefix) {
        String uid = ally.getUUID().toString();
        MutableComponent row = Component.empty();
        // Mode values 0, 1 and 2 map to follow, stay and wander, and only the current one is
        // green; for example, mode 1 highlights stay.
        if (ally instanceof RecruitEntity r) {
            row.append(Ui.button(Component.translatable("tensura_classes.party.follow"),
                    prefix + " order " + uid + " follow", null,
                    r.mode() == 0 ? ChatFormatting.GREEN : ChatFormatting.GRAY)).append(" ");
            row.append(Ui.button(Component.translatable("tensura_classes.party.stay"),
                    prefix + " order " + uid + " stay", null,
                    r.mode() == 1 ? ChatFormatting.GREEN : ChatFormatting.GRAY)).append(" ");
            row.append(Ui.button(Component.translatable("tensura_classes.party.wander"),
                    prefix + " order " + uid + " wander", null,
                    r.mode() == 2 ? ChatFormatting.GREEN : ChatFormatting.GRAY)).append(" ");
        }
        // Retrain is offered to any living entity, not just recruits.
        row.append(Ui.button(Component.translatable("tensura_classes.party.retrain"),
                prefix + " classes " + uid, null, ChatFormatting.AQUA)).append(" ");
        if (ally instanceof RecruitEntity) {
            // Dismiss is appended last with no trailing space, so the row ends cleanly.
            row.append(Ui.button(Component.translatable("tensura_classes.party.give"),
                    prefix + " give " + uid, null, ChatFormatting.YELLOW)).append(" ");
            row.append(Ui.button(Component.translatable("tensura_classes.party.dismiss"),
                    prefix + " dismiss " + uid, null, ChatFormatting.RED));
        }
        player.sendSystemMessage(row);
        // `getDouble` yields 0 when the tag has no "xp" entry, so an untrained ally shows 0 XP.
        double xp = NpcClass.tag(ally).getDouble("xp");
        player.sendSystemMessage(Component.translatable("tensura_classes.party.xp", Ui.num(xp))
                .withStyle(ChatFormatting.DARK_GRAY));
    }

    /** Sends the full class grid, five buttons per row. Clicking a cell runs {@code assign}. */
    public static void classes(ServerPlayer player, LivingEntity ally) {
        player.sendSystemMessage(Ui.rule(Component.translatable("tensura_classes.party.choose_class")));
        MutableComponent row = Component.empty();
        int i = 0;
        // Buttons appear in the iteration order of the class map's values.
        for (var rc : ClassDefs.CLASSES.values()) {
            row.append(Ui.button(
                    Component.literal(rc.name).withColor(rc.colorInt()),
                    "/party assign " + ally.getUUID() + " " + rc.id,
                    Component.literal(rc.role == null ? rc.name : rc.role),
                    ChatFormatting.WHITE)).append(" ");
            // After every fifth button the row is sent and a new one started; 12 classes give rows
            // of 5, 5 and 2.
            if (++i % 5 == 0) { player.sendSystemMessage(row); row = Component.empty(); }
        }
        // Only a partial last row is still unsent; with zero classes, or an exact multiple of
        // five, no empty row goes out.
        if (i % 5 != 0) player.sendSystemMessage(row);
        player.sendSystemMessage(Component.translatable("tensura_classes.party.retrain_cost")
                .withStyle(ChatFormatting.DARK_GRAY));
    }
}
