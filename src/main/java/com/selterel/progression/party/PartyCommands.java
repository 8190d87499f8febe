/*
 * Handles the /party command tree, which players use to hire, order, equip, class, dismiss, list,
 * recall and train their recruits, and to post and answer recruitment requests. Each handler
 * resolves the calling player, looks up the target entity by UUID through find, checks control
 * through controls, and then updates NpcClass data, PartyRoster and Wallet. Requests live in the
 * static REQUESTS map, guarded by a per-team COOLDOWN. A request is answered either by up to three
 * nearby unhired recruits or by a mercenary scheduled later. apply and accept read that map, and
 * cleanup drops entries older than ten minutes. Handlers return 1 on success and 0 on refusal,
 * which Brigadier reports as the command result.
 */
package com.selterel.progression.party;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.LongArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.selterel.data.ClassDefs;
import com.selterel.data.PlayerClassData;
import com.selterel.logic.ClassLogic;
import com.selterel.progression.Prog;
import com.selterel.progression.Scheduler;
import com.selterel.progression.quest.QuestHooks;

import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

/** /party — recruit, command, inspect and assign classes to the party's recruits. */
public final class PartyCommands {
    /** The orders a recruit takes, by its mode number. */
    private static final List<String> MODES = List.of("follow", "stay", "wander");

    /**
     * Every member is static, so the class is never instantiated.
     */
    private PartyCommands() {}

    /**
     * A bare /party runs help. request takes an optional minEp (at least 0) and then an optional
     * minLevel (1 to MAX_LEVEL), which default to 0 and 1. Suggestions do not restrict what can be
     * typed, so assign and request check the class id again through ClassDefs.get.
     */
    public static void register(CommandDispatcher<CommandSourceStack> d) {
        d.register(Commands.literal("party")
            .then(Commands.literal("hire").then(Commands.argument("id", StringArgumentType.word())
                .executes(PartyCommands::hire)))
            .then(Commands.literal("order").then(Commands.argument("id", StringArgumentType.word())
                .then(Commands.argument("mode", StringArgumentType.word())
                    .suggests((c, b) -> SharedSuggestionProvider.suggest(MODES, b))
                    .executes(PartyCommands::order))))
            .then(Commands.literal("classes").then(Commands.argument("id", StringArgumentType.word())
                .executes(PartyCommands::classes)))
            .then(Commands.literal("assign").then(Commands.argument("id", StringArgumentType.word())
                .then(Commands.argument("class", StringArgumentType.word())
                    .suggests((c, b) -> SharedSuggestionProvider.suggest(ClassDefs.CLASSES.keySet(), b))
                    .executes(PartyCommands::assign))))
            .then(Commands.literal("give").then(Commands.argument("id", StringArgumentType.word())
                .executes(PartyCommands::give)))
            .then(Commands.literal("dismiss").then(Commands.argument("id", StringArgumentType.word())
                .executes(PartyCommands::dismiss)))
            .then(Commands.literal("train")
                .executes(PartyCommands::train))
            .then(Commands.literal("roster")
                .executes(PartyCommands::roster))
            .then(Commands.literal("recall")
                .executes(PartyCommands::recall))
            .then(Commands.literal("request")
                .then(Commands.argument("class", StringArgumentType.word())
                    .suggests((c, b) -> {
                        // The key set is copied into a mutable list so that the wildcard "any",
                        // which request accepts, can be offered alongside the real class ids.
                        List<String> ids = new ArrayList<>(ClassDefs.CLASSES.keySet());
                        ids.add("any");
                        return SharedSuggestionProvider.suggest(ids, b);
                    })
                    .executes(c -> request(c, 0, 1))
                    .then(Commands.argument("minEp", LongArgumentType.longArg(0))
                        .executes(c -> request(c, LongArgumentType.getLong(c, "minEp"), 1))
                        .then(Commands.argument("minLevel", IntegerArgumentType.integer(1, NpcClass.MAX_LEVEL))
                            .executes(c -> request(c, LongArgumentType.getLong(c, "minEp"),
                                    IntegerArgumentType.getInteger(c, "minLevel"))))))
            )
            .then(Commands.literal("apply").then(Commands.argument("req", IntegerArgumentType.integer())
                .executes(PartyCommands::apply)))
            .then(Commands.literal("accept").then(Commands.argument("req", IntegerArgumentType.integer())
                .then(Commands.argument("player", StringArgumentType.word())
                    .executes(PartyCommands::accept))))
            .executes(c -> help(c)));
    }

    /** Find a loaded entity by its UUID string. */
    static LivingEntity find(MinecraftServer server, String id) {
        // A malformed UUID string returns null instead of letting the parse exception escape into
        // the command.
        UUID uuid;
        try {
            uuid = UUID.fromString(id);
        } catch (IllegalArgumentException e) {
            return null;
        }
        // Every loaded level is searched and the first living match wins. An entity that is
        // unloaded or not a LivingEntity yields null, so callers treat it as gone.
        for (ServerLevel level : server.getAllLevels()) {
            Entity e = level.getEntity(uuid);
            if (e instanceof LivingEntity le) return le;
        }
        return null;
    }

    /**
     * getPlayer is null when the source is not a player, such as the console or a command block,
     * which is why every handler bails out with 0 first.
     */
    private static ServerPlayer player(CommandContext<CommandSourceStack> c) {
        return c.getSource().getPlayer();
    }

    /**
     * The args fill the placeholders of the translation key, for example the capacity in the
     * party-full message.
     */
    private static void err(ServerPlayer p, String key, Object... args) {
        p.sendSystemMessage(Component.translatable(key, args).withStyle(ChatFormatting.RED));
    }

    /**
     * A party team tag takes precedence over ownership. A tagged entity answers to any member of
     * that party, and ownership is ignored. Only untagged OwnableEntity instances fall back to an
     * exact owner match, and anything else is refused.
     */
    private static boolean controls(ServerPlayer player, LivingEntity entity) {
        UUID team = NpcClass.team(entity);
        if (team != null) return Parties.sameParty(player.server, team, player.getUUID());
        return entity instanceof OwnableEntity o && player.getUUID().equals(o.getOwnerUUID());
    }

    /**
     * Only roster, recall, train and request are listed. classes, hire, apply and accept are
     * reached through the command strings embedded in the roster, answer, request and apply
     * messages.
     */
    private static int help(CommandContext<CommandSourceStack> c) {
        ServerPlayer p = player(c);
        if (p == null) return 0;
        p.sendSystemMessage(Ui.rule(Component.translatable("tensura_classes.party.help.title").withStyle(ChatFormatting.GOLD)));
        for (String cmd : List.of("roster", "recall", "train", "request")) {
            p.sendSystemMessage(Ui.suggest(Component.literal("/party " + cmd),
                    "/party " + cmd + " ", ChatFormatting.AQUA)
                    .append(Component.literal(" ").append(Component.translatable("tensura_classes.party.help." + cmd))
                            .withStyle(ChatFormatting.GRAY)));
        }
        return 1;
    }

    /**
     * Checks run in order: a live recruit, not yet hired, within 24 blocks (squared distance 576),
     * the player in a party, and the roster below capacity. Payment comes last, so a failed
     * payment leaves the recruit untouched.
     */
    private static int hire(CommandContext<CommandSourceStack> c) {
        ServerPlayer p = player(c);
        if (p == null) return 0;
        LivingEntity e = find(p.server, StringArgumentType.getString(c, "id"));
        if (!(e instanceof RecruitEntity r) || !r.isAlive()) {
            err(p, "tensura_classes.party.gone");
            return 0;
        }
        if (r.hired()) { err(p, "tensura_classes.party.already_hired"); return 0; }
        if (r.distanceToSqr(p) > 24 * 24) { err(p, "tensura_classes.party.too_far"); return 0; }
        UUID team = Parties.party(p);
        if (team == null) { err(p, "tensura_classes.party.need_party"); return 0; }
        if (PartyRoster.count(p.server, team) >= Parties.capacity(team)) {
            err(p, "tensura_classes.party.full", Parties.capacity(team)); return 0;
        }
        // Recruits that answered a request cost a quarter more.
        long cost = r.price() * (NpcClass.tag(r).getBoolean("answered") ? 5 : 4) / 4L;
        // Multiplying before dividing keeps the quarter exact where possible. A price of 100 costs
        // 100 normally and 125 when answered. A price of 101 answered gives 505 / 4 = 126 after
        // truncation.
        if (!Wallet.pay(p, cost)) {
            err(p, "tensura_classes.party.cannot_afford", Wallet.format(cost));
            return 0;
        }
        // The recruit is bound to the party and to the hiring player, set to follow (mode 0), and
        // renamed. It is then stored in the roster so roster and recall can list it.
        NpcClass.setParty(r, team, p.getUUID());
        r.setMode(0);
        r.refreshName();
        PartyRoster.put(p.server, team, r);
        Parties.message(p.server, team, Component.translatable("tensura_classes.party.joined",
                r.baseName(), NpcClass.className(NpcClass.classId(r)), p.getDisplayName())
                .withStyle(ChatFormatting.GREEN));
        // The quest hook fires only after a completed hire.
        QuestHooks.fire(p, "sd:recruit");
        return 1;
    }

    /**
     * Any word is accepted as a mode, and anything other than stay or wander becomes follow.
     */
    private static int order(CommandContext<CommandSourceStack> c) {
        ServerPlayer p = player(c);
        if (p == null) return 0;
        LivingEntity e = find(p.server, StringArgumentType.getString(c, "id"));
        if (!(e instanceof RecruitEntity r) || !controls(p, r)) {
            err(p, "tensura_classes.party.not_yours");
            return 0;
        }
        String mode = StringArgumentType.getString(c, "mode");
        // 0 = follow, 1 = stay, 2 = wander
        r.setMode(switch (mode) {
            case "stay" -> 1;
            case "wander" -> 2;
            default -> 0;
        });
        // Stopping navigation on stay makes the recruit halt at once instead of finishing its
        // current path.
        if (r.mode() == 1) r.getNavigation().stop();
        // MODES is indexed by the mode number, so its order must match the switch above. The true
        // flag shows the message on the action bar.
        p.displayClientMessage(Component.translatable("tensura_classes.party.ordered",
                r.baseName(), Component.translatable("tensura_classes.party." + MODES.get(r.mode())))
                .withStyle(ChatFormatting.GRAY), true);
        return 1;
    }

    /** Opens the class panel for an entity the player controls. */
    private static int classes(CommandContext<CommandSourceStack> c) {
        // Unlike hire, order, give and dismiss, this accepts any controlled living entity, so
        // owned pets also reach the class panel. The roster's manage button runs this command.
        ServerPlayer p = player(c);
        if (p == null) return 0;
        LivingEntity e = find(p.server, StringArgumentType.getString(c, "id"));
        if (e == null || !controls(p, e)) {
            err(p, "tensura_classes.party.not_yours");
            return 0;
        }
        RecruitMenu.classes(p, e);
        return 1;
    }

    /**
     * Whoever controls the entity may class it, whether it is a recruit or an owned pet.
     */
    private static int assign(CommandContext<CommandSourceStack> c) {
        ServerPlayer p = player(c);
        if (p == null) return 0;
        LivingEntity e = find(p.server, StringArgumentType.getString(c, "id"));
        String classId = StringArgumentType.getString(c, "class");
        if (e == null || !controls(p, e)) {
            err(p, "tensura_classes.party.not_yours");
            return 0;
        }
        // Unknown ids are rejected here because the suggestion list does not bind what is typed.
        if (ClassDefs.get(classId) == null) {
            err(p, "tensura_classes.party.no_class", classId);
            return 0;
        }
        boolean reclass = NpcClass.has(e);
        // Choosing the class the entity already has succeeds without charge or change.
        if (reclass && classId.equals(NpcClass.classId(e))) return 1;
        // A fresh pupil starts at level 1; a reclassed one keeps its level minus two.
        int level = reclass ? Math.max(1, NpcClass.level(e) - 2) : 1;
        // A reclass costs 50 per current level, and a first class has price 0. For a level-7
        // entity, the player pays 350 and the entity continues at level 5. At level 2, the cost is
        // 100 and the new level is 1.
        long price = reclass ? 50L * NpcClass.level(e) : 0L;
        if (!Wallet.pay(p, price)) {
            err(p, "tensura_classes.party.cannot_afford", Wallet.format(price));
            return 0;
        }
        // A reclass keeps the entity's element. A first class rolls one from the entity's own
        // random source.
        NpcClass.assign(e, classId, level, reclass ? NpcClass.element(e)
                : NpcClass.randomElement(e.getRandom()));
        // Only recruits get new class equipment, a refreshed name and an updated roster entry.
        // Pets receive just the class data.
        if (e instanceof RecruitEntity r) {
            r.equipFor(classId);
            r.refreshName();
            UUID team = NpcClass.team(r);
            // Re-putting the roster entry refreshes the stored class and level that roster shows
            // for members that are not loaded.
            if (team != null) PartyRoster.put(p.server, team, r);
        }
        p.sendSystemMessage(Component.translatable("tensura_classes.party.assigned",
                e.getDisplayName(), NpcClass.className(classId), level).withStyle(ChatFormatting.AQUA));
        QuestHooks.fire(p, "sd:recruit_class");
        return 1;
    }

    /**
     * Swapping requires the recruit to be within 8 blocks (squared distance 64) and controlled by
     * the player.
     */
    private static int give(CommandContext<CommandSourceStack> c) {
        ServerPlayer p = player(c);
        if (p == null) return 0;
        LivingEntity e = find(p.server, StringArgumentType.getString(c, "id"));
        if (!(e instanceof RecruitEntity r) || !controls(p, r)) {
            err(p, "tensura_classes.party.not_yours");
            return 0;
        }
        if (r.distanceToSqr(p) > 8 * 8) {
            err(p, "tensura_classes.party.too_far");
            return 0;
        }
        // Both stacks are copied so the player and the recruit never share one ItemStack instance.
        ItemStack hand = p.getMainHandItem().copy();
        ItemStack old = r.getMainHandItem().copy();
        r.setItemSlot(EquipmentSlot.MAINHAND, hand);
        // A drop chance above 1 makes vanilla drop the item for certain and undamaged when the mob
        // dies. An empty hand gets 0.
        r.setDropChance(EquipmentSlot.MAINHAND, hand.isEmpty() ? 0f : 2f);
        // A starter kit weapon is not handed back to the player.
        p.setItemInHand(InteractionHand.MAIN_HAND,
                NpcClass.tag(r).getBoolean("kitWeapon") ? ItemStack.EMPTY : old);
        // The flag is cleared because the recruit now holds the player's own item, which a later
        // swap must hand back.
        NpcClass.tag(r).putBoolean("kitWeapon", false);
        p.displayClientMessage(Component.translatable("tensura_classes.party.equipped",
                r.baseName(), hand.getHoverName()), true);
        return 1;
    }

    /**
     * The team is read before setParty clears it, because the roster removal and the leave message
     * below need it.
     */
    private static int dismiss(CommandContext<CommandSourceStack> c) {
        ServerPlayer p = player(c);
        if (p == null) return 0;
        LivingEntity e = find(p.server, StringArgumentType.getString(c, "id"));
        if (!(e instanceof RecruitEntity r) || !controls(p, r)) {
            err(p, "tensura_classes.party.not_yours");
            return 0;
        }
        UUID team = NpcClass.team(r);
        NpcClass.setParty(r, null, null);
        NpcClass.tag(r).putLong("born", r.level().getGameTime()); // new wander term
        r.refreshName();
        // Only a recruit that had a team is removed from a roster and announced.
        if (team != null) {
            PartyRoster.remove(p.server, team, r.getUUID());
            Parties.message(p.server, team, Component.translatable("tensura_classes.party.left",
                    r.baseName()).withStyle(ChatFormatting.GRAY));
        }
        return 1;
    }

    /** Look at a recruit or a named pet and get its class panel — no roster ID needed. */
    private static int train(CommandContext<CommandSourceStack> c) {
        ServerPlayer p = player(c);
        if (p == null) return 0;
        Vec3 eye = p.getEyePosition();
        Vec3 view = p.getViewVector(1f);
        Vec3 end = eye.add(view.scale(10));
        EntityHitResult hit = ProjectileUtil.getEntityHitResult(p, eye, end,
                p.getBoundingBox().expandTowards(view.scale(10)).inflate(1),
                e -> e instanceof LivingEntity && e != p, 100d);
        if (hit == null || !(hit.getEntity() instanceof LivingEntity e)) {
            err(p, "tensura_classes.party.look_at");
            return 0;
        }
        // Trainable = our recruits, or a pet we own that has been given a name.
        boolean named = e instanceof OwnableEntity o
                && p.getUUID().equals(o.getOwnerUUID()) && e.hasCustomName();
        // A recruit passes here whether or not it is named. Any other entity must be owned by the
        // player and carry a custom name.
        if (!(e instanceof RecruitEntity) && !named) {
            err(p, "tensura_classes.party.not_named");
            return 0;
        }
        // controls is still required, so a recruit hired by another party, or a tagged pet of
        // another party, is refused here.
        if (!controls(p, e)) {
            err(p, "tensura_classes.party.not_yours");
            return 0;
        }
        p.sendSystemMessage(Ui.rule(e.getDisplayName().copy().withStyle(ChatFormatting.GOLD)));
        // The summary is shown only for entities that already have a class. The class panel
        // follows either way.
        if (NpcClass.has(e)) p.sendSystemMessage(RecruitMenu.summary(e));
        RecruitMenu.classes(p, e);
        return 1;
    }

    /**
     * The header shows the party name, the member count and the capacity.
     */
    private static int roster(CommandContext<CommandSourceStack> c) {
        ServerPlayer p = player(c);
        if (p == null) return 0;
        UUID team = Parties.party(p);
        if (team == null) { err(p, "tensura_classes.party.need_party"); return 0; }
        var members = PartyRoster.members(p.server, team);
        p.sendSystemMessage(Ui.rule(Component.translatable("tensura_classes.party.roster",
                Parties.name(team), members.size(), Parties.capacity(team)).withStyle(ChatFormatting.GOLD)));
        if (members.isEmpty())
            p.sendSystemMessage(Component.translatable("tensura_classes.party.roster_empty").withStyle(ChatFormatting.GRAY));
        // Loaded members show their live level and health. Unloaded ones fall back to the level
        // and last position (dimension and coordinates) stored in the roster entry.
        for (var m : members) {
            LivingEntity e = find(p.server, m.id().toString());
            var row = Component.literal("• " + m.name() + " ").withStyle(ChatFormatting.WHITE)
                    .append(NpcClass.className(m.classId()))
                    .append(Component.literal(" Lv " + (e != null ? NpcClass.level(e) : m.level())));
            if (e != null) {
                row.append(Component.literal("  " + Ui.num(e.getHealth()) + "♥").withStyle(ChatFormatting.RED));
            } else {
                row.append(Component.literal("  (" + m.dim() + " " + m.x() + ", " + m.y() + ", " + m.z() + ")")
                        .withStyle(ChatFormatting.DARK_GRAY));
            }
            row.append(" ").append(Ui.button(Component.translatable("tensura_classes.party.manage"),
                    "/party classes " + m.id(), null, ChatFormatting.AQUA));
            p.sendSystemMessage(row);
        }
        return 1;
    }

    /**
     * Only loaded recruits in the player's own level are moved. Others, and members in other
     * dimensions, are skipped without notice.
     */
    private static int recall(CommandContext<CommandSourceStack> c) {
        ServerPlayer p = player(c);
        if (p == null) return 0;
        UUID team = Parties.party(p);
        if (team == null) { err(p, "tensura_classes.party.need_party"); return 0; }
        int n = 0;
        for (var m : PartyRoster.members(p.server, team)) {
            LivingEntity e = find(p.server, m.id().toString());
            if (e instanceof RecruitEntity r && r.level() == p.level()) {
                // Each recruit lands at an offset of -1, 0 or 1 on x and z around the player, at
                // the player's Y, and is put back on follow.
                r.teleportTo(p.getX() + p.getRandom().nextInt(3) - 1,
                        p.getY(), p.getZ() + p.getRandom().nextInt(3) - 1);
                r.setMode(0);
                n++;
            }
        }
        // The count is reported even when it is 0.
        p.displayClientMessage(Component.translatable("tensura_classes.party.recalled", n), true);
        return 1;
    }

    // ---- recruitment requests ----

    record Request(int id, UUID team, UUID by, String classId, long minEp, int minLevel, long at) {}

    /**
     * Requests keyed by their id, shared by request, mercenary, apply, accept and cleanup.
     */
    private static final Map<Integer, Request> REQUESTS = new HashMap<>();
    private static final Map<UUID, Long> COOLDOWN = new HashMap<>(); // team -> cooldown end
    /**
     * Incremented for each request and never reused while the server runs, so ids in buttons stay
     * unique.
     */
    private static int nextId = 1;

    /** Minimum character level reachable at a given EP (for mercenary levelling). */
    static int levelForEp(long ep) {
        for (int l = 1; l <= NpcClass.MAX_LEVEL; l++) if (NpcClass.epFor(l) >= ep) return l;
        return NpcClass.MAX_LEVEL;
    }

    /**
     * The class must be "any" or a known id. Time is measured on overworld game ticks, so the
     * cooldown runs the same from any dimension.
     */
    private static int request(CommandContext<CommandSourceStack> c, long minEp, int minLevel) {
        ServerPlayer p = player(c);
        if (p == null) return 0;
        UUID team = Parties.party(p);
        if (team == null) { err(p, "tensura_classes.party.need_party"); return 0; }
        String classId = StringArgumentType.getString(c, "class");
        if (!classId.equals("any") && ClassDefs.get(classId) == null) {
            err(p, "tensura_classes.party.no_class", classId);
            return 0;
        }
        long now = p.server.overworld().getGameTime();
        if (COOLDOWN.getOrDefault(team, 0L) > now) {
            // The remaining ticks are shown in seconds. With 500 ticks left, the message says 25.
            err(p, "tensura_classes.party.request_cooldown", (COOLDOWN.get(team) - now) / 20);
            return 0;
        }
        // The cooldown starts as soon as a request is accepted, whether or not anyone answers.
        COOLDOWN.put(team, now + 20 * 120); // 2 minutes per party
        // nextId is post-incremented, so the first request gets id 1.
        Request req = new Request(nextId++, team, p.getUUID(), classId, minEp, minLevel, now);
        REQUESTS.put(req.id(), req);

        // Players outside the requesting party get an [Apply] button with the banner.
        MutableComponent head = Component.literal("📜 ").append(Parties.name(team)).append(" ")
                .append(Component.translatable("tensura_classes.party.request_banner",
                        classId.equals("any") ? Component.translatable("tensura_classes.party.any_class")
                                : NpcClass.className(classId), Ui.num(minEp), minLevel)
                        .withStyle(ChatFormatting.YELLOW));
        // Copying head before appending keeps the button off the component sent to the party's own
        // members.
        for (ServerPlayer other : p.server.getPlayerList().getPlayers()) {
            if (Parties.sameParty(p.server, team, other.getUUID()))
                other.sendSystemMessage(head); // your own party sees it without the buttons
            else other.sendSystemMessage(head.copy().append(" ")
                    .append(Ui.button(Component.translatable("tensura_classes.party.apply"),
                            "/party apply " + req.id(),
                            Component.translatable("tensura_classes.party.apply.hover"),
                            ChatFormatting.GREEN)));
        }
        QuestHooks.fire(p, "sd:party_request");

        // Unhired recruits nearby that match the request answer, at most three.
        var npcs = p.serverLevel().getEntitiesOfClass(RecruitEntity.class,
                new AABB(p.blockPosition()).inflate(160),
                r -> !r.hired() && matches(r, req));
        if (!npcs.isEmpty()) {
            // At most the first three matches, in the order the level returns them, are announced.
            npcs.subList(0, Math.min(3, npcs.size())).forEach(r -> answer(p, r));
        } else {
            // Nobody nearby — a mercenary answers after a delay.
            Scheduler.later(p.server, 400 + p.getRandom().nextInt(400),
                    () -> mercenary(p.server, req));
        }
        return 1;
    }

    /**
     * If EnergyHelper throws anything, EP counts as 0. A request with minEp 0 still passes the EP
     * check, while any higher minimum fails.
     */
    private static boolean matches(LivingEntity e, Request req) {
        double ep = 0;
        try { ep = EnergyHelper.getMaxEP(e); } catch (Throwable ignored) {}
        return (req.classId().equals("any") || req.classId().equals(NpcClass.classId(e)))
                && NpcClass.level(e) >= req.minLevel() && ep >= req.minEp();
    }

    /**
     * Without a party, the seeker's own UUID is passed as the team. The hire button carries the
     * recruit's UUID for /party hire.
     */
    private static void answer(ServerPlayer seeker, RecruitEntity r) {
        UUID team = Parties.party(seeker);
        if (team == null) team = seeker.getUUID();
        Parties.message(seeker.server, team, Component.translatable("tensura_classes.party.npc_answer",
                        r.baseName())
                .withStyle(ChatFormatting.GRAY).append(" ")
                .append(RecruitMenu.summary(r)).append(" ")
                .append(Ui.button(
                        Component.translatable("tensura_classes.party.hire", Wallet.format(r.price())),
                        "/party hire " + r.getUUID(),
                        Component.translatable("tensura_classes.party.hire.hover"),
                        ChatFormatting.GREEN)));
    }

    /** No NPC came forward — a mercenary matching the request is spawned near the seeker. */
    private static void mercenary(MinecraftServer server, Request req) {
        // The mercenary is skipped if the request is gone or its author has gone offline. The
        // request itself stays in REQUESTS, so players can still apply.
        if (!REQUESTS.containsKey(req.id())) return; // already filled or expired
        ServerPlayer p = server.getPlayerList().getPlayer(req.by());
        if (p == null) return;
        ServerLevel level = p.serverLevel();
        RecruitEntity merc = Prog.RECRUIT.create(level);
        if (merc == null) return;
        // The spawn point lies on a circle of radius 12 at a random angle. Its height is the top
        // motion-blocking non-leaf block there. If that is more than 12 blocks from the player's
        // Y, the player's block Y is used instead.
        double ang = p.getRandom().nextDouble() * Math.PI * 2;
        int mx = (int) (p.getX() + Math.cos(ang) * 12);
        int mz = (int) (p.getZ() + Math.sin(ang) * 12);
        int my = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, mx, mz);
        if (Math.abs(my - p.getY()) > 12) my = p.getBlockY(); // no cliff jumps
        merc.moveTo(mx + 0.5, my, mz + 0.5, 0, 0);
        merc.finalizeSpawn(level, level.getCurrentDifficultyAt(BlockPos.containing(mx, my, mz)),
                MobSpawnType.EVENT, null);
        // The level covers both demands. A minLevel of 5 against levelForEp of 8 gives 8.
        int mlevel = Math.max(req.minLevel(), levelForEp(req.minEp())); // never promise less
        // A null class is passed for "any".
        merc.setup(req.classId().equals("any") ? null : req.classId(), mlevel, null);
        // The answered flag makes hire charge the quarter surcharge.
        NpcClass.tag(merc).putBoolean("answered", true);
        level.addFreshEntity(merc);
        merc.getNavigation().moveTo(p, 1.0);
        answer(p, merc);
    }

    /** An outside player applies to a party's request. */
    private static int apply(CommandContext<CommandSourceStack> c) {
        // A request counts as expired when it is missing or older than 12000 ticks (ten minutes),
        // even if cleanup has not yet removed it.
        ServerPlayer p = player(c);
        if (p == null) return 0;
        Request req = REQUESTS.get(IntegerArgumentType.getInteger(c, "req"));
        if (req == null || p.server.overworld().getGameTime() - req.at() > 20 * 60 * 10) {
            err(p, "tensura_classes.party.request_expired");
            return 0;
        }
        // Members of the requesting party get a silent 0.
        if (Parties.sameParty(p.server, req.team(), p.getUUID())) return 0;
        PlayerClassData data = ClassLogic.data(p);
        double ep = 0;
        try { ep = EnergyHelper.getMaxEP(p); } catch (Throwable ignored) {}
        // The check mirrors matches but reads the player's own class data and max EP. EP falls
        // back to 0 in the same way.
        boolean qualifies = (req.classId().equals("any") || req.classId().equals(data.classId))
                && data.level >= req.minLevel() && ep >= req.minEp();
        if (!qualifies) {
            err(p, "tensura_classes.party.unqualified");
            return 0;
        }
        MutableComponent who = Component.literal(p.getScoreboardName()).withStyle(ChatFormatting.WHITE)
                .append(" (").append(data.hasClass() ? NpcClass.className(data.classId) : Component.literal("-"))
                .append(" Lv " + data.level + ", EP " + Ui.num(ep) + ")");
        // Each online member of the requesting party gets an accept command carrying the request
        // id and the applicant's scoreboard name.
        for (ServerPlayer member : Parties.online(p.server, req.team()))
            member.sendSystemMessage(Component.translatable("tensura_classes.party.applied", who)
                    .withStyle(ChatFormatting.YELLOW).append(" ")
                    .append(Ui.button(Component.translatable("tensura_classes.party.accept"),
                            "/party accept " + req.id() + " " + p.getScoreboardName(),
                            null, ChatFormatting.GREEN)));
        p.sendSystemMessage(Component.translatable("tensura_classes.party.applied_sent")
                .withStyle(ChatFormatting.GRAY));
        QuestHooks.fire(p, "sd:party_apply");
        return 1;
    }

    /** The party leader accepts an applicant and invites them via FTB Teams. */
    private static int accept(CommandContext<CommandSourceStack> c) {
        // Any member of the requesting party passes the first check, but only a leader may go on
        // to invite.
        ServerPlayer p = player(c);
        if (p == null) return 0;
        Request req = REQUESTS.get(IntegerArgumentType.getInteger(c, "req"));
        String applicant = StringArgumentType.getString(c, "player");
        if (req == null || !Parties.sameParty(p.server, req.team(), p.getUUID())) {
            err(p, "tensura_classes.party.request_expired");
            return 0;
        }
        if (!Parties.isLeader(p)) {
            err(p, "tensura_classes.party.officer_only");
            return 0;
        }
        // The invite runs with the accepting player's own command source, so it carries that
        // player's permissions. Its result is not checked.
        p.server.getCommands().performPrefixedCommand(p.createCommandSourceStack(),
                "ftbteams party invite " + applicant);
        // Removing the request allows one acceptance per request and stops a pending mercenary
        // from spawning.
        REQUESTS.remove(req.id());
        return 1;
    }

    /**
     * Drops requests older than 12000 ticks. COOLDOWN entries are left in place, and request
     * ignores any that have passed.
     */
    public static void cleanup(MinecraftServer server) {
        long now = server.overworld().getGameTime();
        REQUESTS.values().removeIf(r -> now - r.at() > 20 * 60 * 10);
    }
}
