// Stand-in game: loads the mod as NeoForge does, runs an integrated server with one flat world and one operator player, and carries out the console verbs.
package net.minecraft.client.main;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import com.iafenvoy.iceandfire.entity.DragonBaseEntity;
import com.japaeditor.tensuraevolution.core.BuildAffinityPricing;
import com.japaeditor.tensuraevolution.core.ProgressionData;
import com.japaeditor.tensuraevolution.core.ShopState;
import com.japaeditor.tensuraevolution.core.SkillCatalog;
import com.japaeditor.tensuraevolution.core.SkillPointSystem;
import com.japaeditor.tensuraevolution.core.StatusData;
import com.japaeditor.tensuraevolution.core.StatusRules;
import com.japaeditor.tensuraevolution.core.StatusSystem;
import com.japaeditor.tensuraevolution.network.StatusNetwork;
import com.github.hvnbael.trnightmare.capability.ISoulData;
import com.specs.irons_spellbooks.unlock.SpellUnlockAttachments;

import io.github.Memoires.mysticism.registry.attributes.MysticismAttributes;
import io.github.Memoires.mysticism.storage.MysticismStorages;

import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.Tensura;
import io.github.manasmods.tensura.storage.Alignment;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;
import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastSource;

import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.world.item.CreativeModeTab;
import net.neoforged.fml.event.lifecycle.FMLLoadCompleteEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingSwapItemsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

import org.lwjgl.glfw.GLFW;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.MixinEnvironment;

import software.bernie.geckolib.animatable.GeoAnimatable;

import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

public final class Game {
    public static final String MODID = "tensura_classes";
    /** Other mods' start-up: their registries and listeners. */
    private static final String[] OTHER_MODS = {"io.github.manasmods.manascore.ManasCore", "io.github.manasmods.tensura.Tensura",
            "com.japaeditor.tensuraevolution.TensuraEvolution", "io.github.Memoires.mysticism.Mysticism",
            "com.tensurashinobi.TensuraShinobi", "net.tslat.aoa3.advent.AdventOfAscension",
            "dev.ftb.mods.ftbteams.FTBTeams", "dev.ftb.mods.ftbquests.FTBQuests", "com.tensuralegends.TensuraLegends",
            "io.redspace.ironsspellbooks.api.registry.AttributeRegistry", "io.redspace.ironsspellbooks.api.registry.SpellRegistry",
            "io.redspace.ironsspellbooks.registries.ItemRegistry", "io.redspace.irons_artifice.registry.ItemRegistry",
            "yesman.epicfight.world.entity.ai.attribute.EpicFightAttributes", "com.iafenvoy.iceandfire.registry.IafEntities",
            "com.iafenvoy.iceandfire.registry.IafItems"};
    private static Game current;
    private static final VertexConsumer NOWHERE = new VertexConsumer() {
        public VertexConsumer addVertex(float x, float y, float z) { return this; }
        public VertexConsumer setColor(int argb) { return this; }
        public VertexConsumer setLight(int light) { return this; }
        public VertexConsumer setOverlay(int overlay) { return this; }
        public VertexConsumer setUv(float u, float v) { return this; }
        public VertexConsumer setNormal(PoseStack.Pose pose, float x, float y, float z) { return this; }
    };

    public final IEventBus modBus = BusBuilder.builder().build();
    public final ModContainer container = new ModContainer(MODID);
    public final Minecraft mc = Minecraft.getInstance();
    public CommandDispatcher<CommandSourceStack> commands;
    public final Path configDir;
    /** The creative tabs' contents, as the mods filled them. */
    public final Map<ResourceLocation, List<ItemStack>> tabs = new LinkedHashMap<>();
    public MinecraftServer server;
    public ServerPlayer player;

    private Game(Path configDir) {
        this.configDir = configDir;
    }

    /** Starts the game once per JVM (the mod's classes are static, as in the real game); later calls return it. */
    public static synchronized Game start(Path configDir) throws Exception {
        if (current != null) return current;
        MixinBoot.apply();
        Game g = new Game(configDir);
        g.loadMods();
        MixinEnvironment.getCurrentEnvironment().audit(); // every mixin target loads now, so a failed mixin stops the start
        g.startServer();
        current = g;
        return g;
    }

    private void loadMods() throws Exception {
        FMLPaths.CONFIGDIR.set(configDir);
        for (String c : OTHER_MODS) {
            Class<?> cls = Class.forName(c);
            try {
                cls.getMethod("init").invoke(null);
            } catch (NoSuchMethodException ignored) {
                // a registry class registers in its static initialiser
            }
        }
        for (String c : List.of("com.selterel.SelteRel", "com.selterel.SelteRelClient")) {
            Constructor<?> ctor = Class.forName(c).getConstructors()[0];
            ctor.newInstance(ctor.getParameterCount() == 2 ? new Object[]{modBus, container} : new Object[]{modBus});
        }
        subscribers();
        for (var r : BuiltInRegistries.REGISTRY.holders().toList()) modBus.post(new RegisterEvent(r.value().key()));
        modBus.post(new EntityAttributeCreationEvent());
        modBus.post(new RegisterPayloadHandlersEvent());
        modBus.post(new RegisterKeyMappingsEvent(mc.options));
        modBus.post(new EntityRenderersEvent.RegisterRenderers());
        List<ResourceKey<CreativeModeTab>> tabs = new ArrayList<>(BuiltInRegistries.CREATIVE_MODE_TAB.holders().map(h -> h.unwrapKey().orElseThrow()).toList());
        tabs.add(ResourceKey.create(Registries.CREATIVE_MODE_TAB, ResourceLocation.withDefaultNamespace("spawn_eggs")));
        for (ResourceKey<CreativeModeTab> tab : tabs) this.tabs.put(tab.location(), modBus.post(new BuildCreativeModeTabContentsEvent(tab)).getParentEntries());
        loadConfigs();
        modBus.post(new FMLLoadCompleteEvent());
    }

    /** Registers each of the mod's @EventBusSubscriber classes on the bus it names, found in the class files as NeoForge scans them. */
    private void subscribers() throws Exception {
        Path root = Path.of(Class.forName("com.selterel.SelteRel").getProtectionDomain().getCodeSource().getLocation().toURI());
        List<Path> files;
        try (var walk = Files.walk(root.resolve("com/selterel"))) {
            files = walk.filter(f -> f.toString().endsWith(".class")).sorted().toList();
        }
        for (Path f : files) {
            boolean[] found = new boolean[2]; // annotated, mod bus
            new ClassReader(Files.readAllBytes(f)).accept(new ClassVisitor(Opcodes.ASM9) {
                @Override
                public AnnotationVisitor visitAnnotation(String desc, boolean visible) {
                    if (!desc.equals("Lnet/neoforged/fml/common/EventBusSubscriber;")) return null;
                    found[0] = true;
                    return new AnnotationVisitor(Opcodes.ASM9) {
                        @Override
                        public void visitEnum(String name, String d, String value) {
                            if (name.equals("bus") && value.equals("MOD")) found[1] = true;
                        }
                    };
                }
            }, ClassReader.SKIP_CODE);
            // Only the bus element is read, not the dists in value, so a client-only subscriber is
            // registered here too, unlike NeoForge.
            if (!found[0]) continue;
            Class<?> cls = Class.forName(root.relativize(f).toString().replace(".class", "").replace('/', '.'));
            (found[1] ? modBus : NeoForge.EVENT_BUS).register(cls);
        }
    }

    public void loadConfigs() throws Exception {
        for (ModConfig c : container.configs) loadConfig(c);
    }

    /** Reads the config file (plain [section] / key = value lines), or writes it with the defaults when absent. */
    private void loadConfig(ModConfig config) throws Exception {
        ModConfigSpec spec = (ModConfigSpec) config.getSpec();
        Path file = configDir.resolve(config.getFileName());
        if (Files.exists(file)) {
            String section = "";
            // NeoForge reads config files as TOML; this reader hands v.load the raw text after the
            // first '=' and parses no TOML quoting, arrays or trailing comments itself.
            for (String line : Files.readAllLines(file)) {
                line = line.strip();
                if (line.startsWith("[")) section = line.substring(1, line.length() - 1) + ".";
                else if (line.contains("=") && !line.startsWith("#")) {
                    var v = spec.values.get(section + line.substring(0, line.indexOf('=')).strip());
                    if (v != null) v.load(line.substring(line.indexOf('=') + 1).strip());
                }
            }
            return;
        }
        StringBuilder out = new StringBuilder();
        String section = null;
        for (var v : spec.values.values()) {
            String sec = v.path.substring(0, v.path.lastIndexOf('.'));
            if (!sec.equals(section)) out.append(section == null ? "" : "\n").append('[').append(section = sec).append("]\n");
            if (v.comment != null) out.append("# ").append(v.comment).append('\n');
            out.append(v.path.substring(sec.length() + 1)).append(" = ").append(v.get()).append('\n');
        }
        Files.createDirectories(configDir);
        Files.writeString(file, out);
    }

    private void startServer() {
        server = new MinecraftServer();
        mc.singleplayerServer = server;
        commands = server.getCommands().getDispatcher();
        for (PreparableReloadListener l : NeoForge.EVENT_BUS.post(new AddReloadListenerEvent()).getListeners())
            l.reload(new MultiPackResourceManager(PackType.SERVER_DATA));
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands));
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(server));
        mc.level = new ClientLevel(Level.OVERWORLD);
        mc.player = new LocalPlayer(mc.level, "Dev");
        mc.level.entities.add(mc.player);
        join();
    }

    /** The operator player Dev joins at spawn as a new player (the one there leaves), with its client twin. */
    public ServerPlayer join() {
        if (player != null) {
            NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
            player.discard();
            server.getPlayerList().getPlayers().remove(player);
        }
        player = new ServerPlayer(server, server.overworld(), "Dev");
        player.moveTo(0, 64, 0, 0, 0);
        server.overworld().addFreshEntity(player);
        server.getPlayerList().getPlayers().add(player);
        twin();
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    /** Another player (an operator too) joins next to Dev; one of that name already online leaves first. */
    public ServerPlayer login(String name) {
        for (ServerPlayer p : List.copyOf(server.getPlayerList().getPlayers()))
            if (p != player && p.getScoreboardName().equals(name)) {
                p.discard();
                server.getPlayerList().getPlayers().remove(p);
            }
        ServerPlayer other = new ServerPlayer(server, player.serverLevel(), name);
        other.moveTo(player.getX() + 2, player.getY(), player.getZ(), 0, 0);
        player.serverLevel().addFreshEntity(other);
        server.getPlayerList().getPlayers().add(other);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(other));
        System.out.println(name + " joined");
        return other;
    }

    /** Runs a command as another online player. */
    public void as(String name, String line) {
        execute(line, server.getPlayerList().getPlayers().stream().filter(p -> p.getScoreboardName().equals(name)).findFirst().orElseThrow().createCommandSourceStack());
    }

    /** The client's copy of the server player: same UUID and entity id, same place. */
    private void twin() {
        mc.player.setUUID(player.getUUID());
        mc.player.setId(player.getId());
        mc.player.moveTo(player.getX(), player.getY(), player.getZ(), player.getYRot(), player.getXRot());
        mc.player.tickCount = player.tickCount;
        mc.player.swinging = player.swinging;
        mc.player.swingTime = player.swingTime;
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) mc.player.getInventory().setItem(i, player.getInventory().getItem(i).copy());
        mc.player.getInventory().selected = player.getInventory().selected;
    }

    public void stop() {
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent());
    }

    // ------------------------------------------------------------------ console verbs

    /** The player's operator level for console commands: 4 at start (single player with cheats), 0 for a player without them. */
    public int permission = 4;

    public void command(String line) {
        command(line, permission);
    }

    /** Sets the player's operator level for console commands. */
    public void op(int level) {
        permission = level;
    }

    /** Runs a command as the player with the given permission level. */
    public void command(String line, int permission) {
        execute(line, new CommandSourceStack(player, server, permission));
    }

    private void execute(String line, CommandSourceStack source) {
        try {
            commands.execute(line.startsWith("/") ? line.substring(1) : line, source);
        } catch (CommandSyntaxException e) {
            System.out.println("[error] " + e.getMessage());
        }
    }

    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            server.tickServer();
            // A dead player respawns at once within the tick, with no death screen or respawn
            // click as in Minecraft.
            if (!player.isAlive()) player = server.getPlayerList().respawn(player, false);
            twin();
            NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
            NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
            frame(1f);
        }
    }

    /** One frame of the client player as the renderers post it (Post only when Pre went through, then the hand); returns what was drawn (entities a renderer drew, the player, the hand). */
    public List<String> frame(float partialTick) {
        PoseStack pose = new PoseStack();
        PlayerRenderer renderer = new PlayerRenderer();
        MultiBufferSource buffers = type -> NOWHERE;
        List<String> drawn = new ArrayList<>();
        EntityRenderer.frame = drawn;
        if (!NeoForge.EVENT_BUS.post(new RenderPlayerEvent.Pre(mc.player, renderer, partialTick, pose, buffers, 0xF000F0)).isCanceled()) {
            drawn.add("player x" + pose.last().pose().m11());
            NeoForge.EVENT_BUS.post(new RenderPlayerEvent.Post(mc.player, renderer, partialTick, pose, buffers, 0xF000F0));
        }
        if (!pose.clear()) throw new IllegalStateException("Pose stack not empty");
        if (!NeoForge.EVENT_BUS.post(new RenderHandEvent()).isCanceled()) drawn.add("hand");
        return drawn;
    }

    public Entity summon(String id, Vec3 at) {
        return summon(id, at, -1);
    }

    /** Spawns an entity; an Ice and Fire dragon at the given age in days (when not negative). */
    public Entity summon(String id, Vec3 at, int ageInDays) {
        Entity e = BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.parse(id)).create(player.serverLevel());
        if (e instanceof DragonBaseEntity d && ageInDays >= 0) d.setAgeInDays(ageInDays);
        Vec3 pos = at != null ? at : player.position().add(player.getLookAngle().multiply(1, 0, 1).normalize().scale(3));
        e.moveTo(pos.x, pos.y, pos.z, 0, 0);
        if (e instanceof Mob m) m.finalizeSpawn(player.serverLevel(), player.serverLevel().getCurrentDifficultyAt(m.blockPosition()), MobSpawnType.COMMAND, null);
        player.serverLevel().addFreshEntity(e);
        System.out.println("Summoned " + id + " " + e.getUUID());
        return e;
    }

    public Entity entity(String uuid) {
        for (ServerLevel level : server.getAllLevels()) {
            Entity e = level.getEntity(UUID.fromString(uuid));
            if (e != null) return e;
        }
        throw new IllegalArgumentException("No entity " + uuid);
    }

    public void attack(Entity target) {
        player.attack(target);
        player.swinging = true;
        player.swingTime = -1; // as a swing starts: its first frame is the next tick
        tick(1);
    }

    /** Attacks until the target dies, waiting out its hurt frames between hits. */
    public void kill(Entity target) {
        for (int i = 0; i < 200 && target.isAlive(); i++) {
            player.attack(target);
            tick(10);
        }
        System.out.println(target.isAlive() ? "Still alive" : "Killed " + target.getUUID());
    }

    public void hurt(float amount, Entity attacker) {
        player.hurt(attacker instanceof LivingEntity le ? player.damageSources().mobAttack(le) : player.damageSources().generic(), amount);
    }

    public void give(String id, int count) {
        ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(id)), count);
        if (!player.getInventory().add(stack)) player.drop(stack, false);
        twin();
    }

    public void hold(String id) {
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(id))));
        twin();
    }

    /** Uses the held item, as a right click does: nothing while the item cools down, else the event, then the item's use. */
    public void use() {
        ItemStack held = player.getMainHandItem();
        if (player.getCooldowns().isOnCooldown(held.getItem())) return;
        if (NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(player)).isCanceled()) return;
        InteractionResultHolder<ItemStack> r = held.getItem().use(player.level(), player, InteractionHand.MAIN_HAND);
        player.setItemInHand(InteractionHand.MAIN_HAND, r.getObject());
        twin();
    }

    /** Right-clicks an entity with the main hand: PlayerInteractEvent.EntityInteract (cancellable), then the entity's own interaction. */
    public void interact(Entity target) {
        if (!NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(player, InteractionHand.MAIN_HAND, target)).isCanceled())
            target.interact(player, InteractionHand.MAIN_HAND);
        twin();
    }

    public void swap() {
        if (NeoForge.EVENT_BUS.post(new LivingSwapItemsEvent.Hands(player)).isCanceled()) return;
        ItemStack main = player.getMainHandItem();
        player.setItemInHand(InteractionHand.MAIN_HAND, player.getOffhandItem());
        player.setItemInHand(InteractionHand.OFF_HAND, main);
        twin();
    }

    /** Takes off, as a double jump does, where the player's abilities allow flight. */
    public void fly() {
        player.getAbilities().flying = player.getAbilities().mayfly;
        player.onUpdateAbilities();
        System.out.println(player.getAbilities().flying ? "Flying" : "Cannot fly");
    }

    /** Tensura names the player (a name given by a named monster or master). */
    public void name(String name) {
        TensuraStorages.getExistenceFrom(player).setName(name);
    }

    /** Tensura's awakening of the player (a true demon lord's or hero's). */
    public void awaken() {
        TensuraStorages.getExistenceFrom(player).setAwakened(true);
    }

    /** Tensura changes the player's alignment (as its deeds do). */
    public void alignment(Alignment alignment) {
        TensuraStorages.getExistenceFrom(player).setAlignment(alignment);
    }

    public void effect(String id, int seconds) {
        player.addEffect(new MobEffectInstance(BuiltInRegistries.MOB_EFFECT.getHolder(ResourceLocation.parse(id)).orElseThrow(), seconds * 20, 0));
    }

    /** Presses the key of a learned skill and lets it go: ManasCore's activation, then its release. */
    public void skill(String id, int mode) {
        ManasSkill skill = SkillAPI.getSkillRegistry().get(ResourceLocation.parse(id.contains(":") ? id : MODID + ":" + id));
        if (skill == null || SkillAPI.getSkillsFrom(player).getSkill(skill).isEmpty()) {
            System.out.println("Skill not learned: " + id);
            return;
        }
        SkillAPI.getSkillsFrom(player).activateSkill(skill, 0, mode);
        SkillAPI.getSkillsFrom(player).releaseSkill(skill, 0, mode, 0);
    }

    /** Learns a skill as another mod teaches it (ManasCore's learnSkill; its unlock event may refuse). */
    public void learn(String id) {
        ManasSkill skill = SkillAPI.getSkillRegistry().get(ResourceLocation.parse(id));
        System.out.println((skill != null && SkillAPI.getSkillsFrom(player).learnSkill(skill) ? "Learned " : "Not learned ") + id);
    }

    /** Casts a spell from a source (spellbook, scroll, or sword: a spell imbued in the held weapon). */
    public void cast(String id, int level, CastSource source) {
        AbstractSpell spell = SpellRegistry.getSpell(id.contains(":") ? id : "irons_spellbooks:" + id);
        if (spell == null) System.out.println("No spell " + id);
        else System.out.println(spell.attemptInitiateCast(player, level, source) ? "Cast " + id : "Not cast " + id);
    }

    /** Presses a key mapping: a click the mod's tick handler sees, or a key press on the open screen. */
    public void key(String name) {
        for (KeyMapping k : mc.options.keyMappings) {
            if (!k.getName().equals(name)) continue;
            if (mc.screen == null) k.click();
            else mc.screen.keyPressed(k.getKey().getValue(), 0, 0);
            tick(1);
            return;
        }
        // a plain key on the open screen: a letter or digit (GLFW codes them as upper-case ASCII), escape or backspace
        int code = name.length() == 1 ? Character.toUpperCase(name.charAt(0)) : name.equals("escape") ? GLFW.GLFW_KEY_ESCAPE
                : name.equals("backspace") ? GLFW.GLFW_KEY_BACKSPACE : -1;
        if (mc.screen != null && code > 0) mc.screen.keyPressed(code, 0, 0);
        else System.out.println("No key " + name);
    }

    /** Draws the open screen with the mouse at (x, y) and returns what it drew. */
    public GuiGraphics draw(int mouseX, int mouseY) {
        GuiGraphics g = new GuiGraphics();
        if (mc.screen != null) mc.screen.render(g, mouseX, mouseY, 0);
        return g;
    }

    /** Clicks a mouse button (0 left, 1 right) at (x, y) of the open screen, as drawn there. */
    public void click(int x, int y, int button) {
        if (mc.screen == null) return;
        draw(x, y);
        mc.screen.mouseClicked(x, y, button);
        if (mc.screen != null) mc.screen.mouseReleased(x, y, button);
    }

    /** Drags with the left button from (x1, y1) to (x2, y2). */
    public void drag(int x1, int y1, int x2, int y2) {
        if (mc.screen == null) return;
        draw(x1, y1);
        mc.screen.mouseClicked(x1, y1, 0);
        // The whole move is one drag event carrying the full distance as its delta; Minecraft
        // sends one event per mouse move, each with that move's delta.
        mc.screen.mouseDragged(x2, y2, 0, x2 - x1, y2 - y1);
        mc.screen.mouseReleased(x2, y2, 0);
    }

    /** Turns the mouse wheel at (x, y) by the amount (positive: up). */
    public void scroll(int x, int y, double amount) {
        if (mc.screen != null) mc.screen.mouseScrolled(x, y, 0, amount);
    }

    /** Prints the open screen's text, and the images whose texture id contains the filter (when given). */
    public void screen(String images) {
        System.out.println(mc.screen == null ? "No screen" : "Screen " + mc.screen.getClass().getSimpleName());
        GuiGraphics g = draw(-1, -1);
        for (GuiGraphics.Text t : g.texts) System.out.println("  (" + t.x() + ", " + t.y() + ") " + t.text());
        if (images != null) for (GuiGraphics.Image i : g.images)
            if (i.texture().toString().contains(images)) System.out.println("  (" + i.x() + ", " + i.y() + ") [" + i.texture() + " " + i.width() + "px]");
    }

    /** Saves the world and loads it again: every entity but the players comes back from disk. */
    public void reload() {
        for (ServerLevel l : server.getAllLevels())
            for (Entity e : List.copyOf(l.entities)) {
                if (e instanceof Player) continue;
                l.entities.remove(e);
                // The same entity object goes back into the level, whereas a real load builds a
                // new one from saved data, so fields never saved survive here.
                if (!NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(e, l, true)).isCanceled()) l.entities.add(e);
            }
    }

    /** Draws an entity one frame with the renderer registered for its type: prints the renderer, its model, the textures it drew with, and GeckoLib animations playing. */
    public void render(Entity e) {
        EntityRenderer<? super Entity> r = mc.getEntityRenderDispatcher().getRenderer(e);
        List<String> drawn = new ArrayList<>();
        r.render(e, e.getYRot(), 1f, new PoseStack(), type -> { drawn.add(type.name() + " " + type.texture()); return NOWHERE; }, 0xF000F0);
        String model = r instanceof LivingEntityRenderer<?, ?> lr ? (lr.getModel() instanceof PlayerModel<?> pm ? pm.isSlim() ? ", slim player model" : ", wide player model" : ", " + lr.getModel()) : "";
        System.out.println("Rendered " + e.getType() + " by " + r.getClass().getSimpleName() + model + ": " + drawn);
        if (e instanceof GeoAnimatable g) g.getAnimatableInstanceCache().getManagerForId(e.getId()).getAnimationControllers().values()
                .forEach(c -> System.out.println("  animation " + c.getName() + ": " + c.getCurrentRawAnimation()));
    }

    /** The player moves to a place in its level (a teleport). */
    public void tp(double x, double y, double z) {
        player.teleportTo(player.serverLevel(), x, y, z, player.getYRot(), player.getXRot());
        twin();
    }

    public void travel(String dimension) {
        ServerLevel to = null;
        for (ServerLevel l : server.getAllLevels()) if (l.dimension().location().equals(ResourceLocation.parse(dimension))) to = l;
        player.teleportTo(to, player.getX(), player.getY(), player.getZ(), player.getYRot(), player.getXRot());
        twin();
    }

    /** Tensura Evolution's skill shop screen: each entry (or those whose id or category contains the filter) as its listing shows it, with its SP quote. */
    public void shop(String filter) {
        System.out.println("Skill shop: " + ProgressionData.getSkillPoints(player) + " SP");
        for (SkillCatalog.Entry e : SkillCatalog.all()) {
            if (filter != null && !(e.id() + " " + e.category()).toLowerCase().contains(filter.toLowerCase())) continue;
            ShopState.Item item = ShopState.describeItem(player, e);
            BuildAffinityPricing.Quote q = BuildAffinityPricing.quote(player, e);
            System.out.println("  " + e.id() + " [" + e.category() + "] " + item.cost() + " SP (quote " + q.finalCost() + " of " + q.baseCost() + ")"
                    + (item.learned() ? " learned" : "") + (item.restricted() ? " restricted" : "") + " | " + item.requirements()
                    + (item.missing().isEmpty() ? "" : " | missing: " + item.missing()));
        }
    }

    /** The shop screen's buy button: Tensura Evolution's SkillPointSystem.buy for the entry (a tensura: id when no namespace). */
    public void buy(String id) {
        SkillPointSystem.buy(player, ResourceLocation.parse(id.contains(":") ? id : "tensura:" + id));
    }

    /** Tensura starts the player learning a skill: it is held at mastery -points, and each press of it (skill verb) adds a learning point. */
    public void learning(String id, int points) {
        ManasSkill skill = SkillAPI.getSkillRegistry().get(ResourceLocation.parse(id));
        if (skill == null || SkillAPI.getSkillsFrom(player).getSkill(skill).isPresent() || !SkillAPI.getSkillsFrom(player).learnSkill(skill)) {
            System.out.println("Not learning " + id);
            return;
        }
        SkillAPI.getSkillsFrom(player).getSkill(skill).orElseThrow().setMastery(-points);
        System.out.println("Learning " + id + " (mastery -" + points + ")");
    }

    /** Prints the particles the player's level sent to the clients since the last look, by kind, with counts. */
    public void particles() {
        System.out.println("Particles: " + (player.serverLevel().particlesSent.isEmpty() ? "none" : ""));
        player.serverLevel().particlesSent.forEach((p, n) -> System.out.println("  " + p + " x" + n));
        player.serverLevel().particlesSent.clear();
    }

    /** The server stops and starts again with the same world and players: its start events run anew, so configs are read again. */
    public void restart() {
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent());
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(server));
    }

    /** Tensura's race selection screen: the player becomes the race (a tensura: id when no namespace), with its base EP and intrinsic skills. */
    public void race(String id) {
        ManasRace race = RaceAPI.getRaceRegistry().get(ResourceLocation.parse(id.contains(":") ? id : "tensura:" + id));
        if (race == null) System.out.println("No race " + id);
        else {
            Tensura.chooseRace(player, race);
            System.out.println("Race " + race.getRegistryName() + ", base EP " + EnergyHelper.getBaseMaxEP(player));
        }
    }

    /** Tensura's evolution menu: the races the player's race can evolve into, the default one marked. */
    public void evolutions() {
        ManasRaceInstance r = RaceAPI.getRaceFrom(player).getRace().orElse(null);
        List<ManasRace> next = r == null ? List.of() : r.getNextEvolutions(player);
        System.out.println(r == null ? "No race" : "Evolutions of " + r.getRaceId() + (next.isEmpty() ? ": none" : ":"));
        for (ManasRace n : next) System.out.println("  " + n.getRegistryName() + (n == r.getDefaultEvolution(player) ? " (default)" : ""));
    }

    /** Tensura raises (or lowers) the player's base max EP, as training, food or an operator's command does. */
    public void ep(double amount) {
        EnergyHelper.setBaseMaxEP(player, EnergyHelper.getBaseMaxEP(player) + amount);
        System.out.println("Base EP " + EnergyHelper.getBaseMaxEP(player));
    }

    /** Tensura Evolution's status screen: "+" on a stat, spending that many free status points on it. */
    public void stat(String stat, int amount) {
        boolean done = StatusSystem.allocate(player, StatusRules.Stat.valueOf(stat.toUpperCase()), amount);
        System.out.println(done ? "Allocated " + amount + " " + stat.toUpperCase() : "Not enough status points");
    }

    /** Tensura Evolution's status screen: its reset button. */
    public void statReset() {
        System.out.println(StatusSystem.reset(player) ? "Stats reset" : "No reset left");
    }

    /** Tensura Evolution's status screen, drawn from the status packet StatusNetwork.sync sends when it opens (and the stat values). */
    public void status() {
        StatusNetwork.sync(player, 0, "");
        StatusNetwork.Status s = StatusNetwork.client;
        System.out.println("Status Lv " + s.level() + "  EP " + Math.round(s.maxEp()) + " / " + Math.round(s.next()) + "  points " + s.points()
                + "  resets " + s.resetsRemaining() + "/" + s.resetsPerLevel() + "  SP " + ProgressionData.getSkillPoints(player));
        for (StatusRules.Stat st : StatusRules.Stat.values())
            System.out.println("  " + st + " " + StatusData.stat(player, st) + " (allocated " + s.allocations()[st.ordinal()] + ")");
    }

    public void inspect(Entity e) {
        System.out.println(e.getType() + " " + e.getUUID() + " at " + (int) e.getX() + " " + (int) e.getY() + " " + (int) e.getZ() + " in " + e.level().dimension().location());
        if (e instanceof LivingEntity le) {
            System.out.println("  health " + le.getHealth() + " / " + le.getMaxHealth());
            for (AttributeInstance a : le.attributes.values()) {
                System.out.println("  " + BuiltInRegistries.ATTRIBUTE.getKey(a.getAttribute().value()) + " = " + a.getValue() + " (base " + a.getBaseValue() + ")");
                for (AttributeModifier m : a.getModifiers()) System.out.println("    " + m.id() + " " + m.operation().name().toLowerCase() + " " + m.amount());
            }
            for (MobEffectInstance fx : le.getActiveEffects()) System.out.println("  effect " + fx);
            IExistence ex = TensuraStorages.getExistenceFrom(le);
            System.out.println("  EP " + ex.getEP() + " (magicule " + ex.getMagicule() + ", aura " + ex.getAura() + ")");
            for (ManasSkillInstance s : SkillAPI.getSkillsFrom(le).getLearnedSkills())
                System.out.println("  skill " + s.getSkillId() + " mastery " + s.getMastery() + " cooldown " + s.getCooldownList() + (s.isToggled() ? " on" : ""));
            RaceAPI.getRaceFrom(le).getRace().ifPresent(r -> System.out.println("  race " + RaceAPI.getRaceRegistry().getId(r.getRace())));
            if (le instanceof ServerPlayer sp) {
                System.out.println("  soul energy " + MysticismStorages.getSoulEnergyFrom(sp).getSoulEnergy() + " / " + sp.getAttributeValue(MysticismAttributes.MAX_SOUL_ENERGY));
                System.out.println("  mana " + MagicData.getPlayerMagicData(sp).getMana() + ", status points " + StatusData.points(sp) + ", SP " + ProgressionData.getSkillPoints(sp)
                        + (ISoulData.getSoulType(sp) == null ? "" : ", soul " + ISoulData.getSoulType(sp)));
                CompoundTag codex = sp.getData(SpellUnlockAttachments.UNLOCKS.get()).serializeNBT(sp.registryAccess());
                if (!codex.getList("spells", 8).isEmpty()) System.out.println("  codex " + codex);
                PlayerPatch<?> pp = EpicFightCapabilities.getPlayerPatch(sp);
                var anim = pp.getAnimator().getPlayingAnimation();
                System.out.println("  epic fight " + (pp.isEpicFightMode() ? "mode" : "off") + ", stamina " + pp.getStamina() + " / " + pp.getMaxStamina()
                        + ", playing " + (anim == null ? "-" : anim.registryName()));
            }
            List<Component> tip = new ArrayList<>();
            le.getMainHandItem().getItem().appendHoverText(le.getMainHandItem(), Item.TooltipContext.EMPTY, tip, TooltipFlag.NORMAL);
            if (!le.getMainHandItem().isEmpty()) System.out.println("  holding " + le.getMainHandItem().getItem() + " x" + le.getMainHandItem().getCount() + " " + tip.stream().map(Component::getString).toList());
        }
        System.out.println("  data " + e.getPersistentData());
    }
}
