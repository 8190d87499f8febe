/*
 * Serves as the common entry point for the mod id. Static fields declare deferred registers for a
 * serializable per-player data attachment, six items and one creative tab. The constructor loads
 * class definitions and registers class skills. It then attaches the registers and the network
 * setup to the mod event bus and registers the COMMON config. Last it subscribes handler classes
 * to the game event bus, some of them only when Compat reports an optional mod.
 */
package com.selterel;

import com.mojang.logging.LogUtils;
import com.selterel.affinity.MagicLock;
import com.selterel.compat.ArtificeCompat;
import com.selterel.compat.Compat;
import com.selterel.compat.FlightStamina;
import com.selterel.compat.IceAndFireCompat;
import com.selterel.compat.IronsBridge;
import com.selterel.compat.WeaponCaps;
import com.selterel.data.ClassDefs;
import com.selterel.data.PlayerClassData;
import com.selterel.difficulty.Difficulty;
import com.selterel.item.ClassResetScrollItem;
import com.selterel.item.FirearmItem;
import com.selterel.logic.Commands;
import com.selterel.logic.PerkEvents;
import com.selterel.logic.Scheduler;
import com.selterel.morph.MorphLogic;
import com.selterel.net.Network;
import com.selterel.skill.ClassSkills;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

import org.slf4j.Logger;

@Mod(SelteRel.MODID)
public class SelteRel {
    public static final String MODID = "tensura_classes";
    public static final Logger LOGGER = LogUtils.getLogger();

    // ----- Attachments -----

    public static final DeferredRegister<AttachmentType<?>> ATTACHMENTS =
            DeferredRegister.create(NeoForgeRegistries.ATTACHMENT_TYPES, MODID);

    /**
     * Created through the PlayerClassData no-arg constructor and serialized with the player;
     * copyOnDeath carries it over to the respawned player.
     */
    public static final Supplier<AttachmentType<PlayerClassData>> CLASS_DATA = ATTACHMENTS.register(
            "class_data",
            () -> AttachmentType.serializable(PlayerClassData::new).copyOnDeath().build());

    // ----- Items -----

    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(MODID);

    /**
     * The four firearms share FirearmItem and differ in rarity, fire resistance and their three
     * numeric arguments.
     */
    public static final DeferredItem<Item> FLINTLOCK_PISTOL = ITEMS.register("flintlock_pistol",
            () -> new FirearmItem(new Item.Properties(), 8.0, 30, 40.0));
    public static final DeferredItem<Item> SILVER_REVOLVER = ITEMS.register("silver_revolver",
            () -> new FirearmItem(new Item.Properties().rarity(Rarity.UNCOMMON), 12.0, 16, 48.0));
    public static final DeferredItem<Item> MAGISTEEL_RIFLE = ITEMS.register("magisteel_rifle",
            () -> new FirearmItem(new Item.Properties().rarity(Rarity.RARE), 22.0, 34, 96.0));
    public static final DeferredItem<Item> ARCANE_HAND_CANNON = ITEMS.register("arcane_hand_cannon",
            () -> new FirearmItem(new Item.Properties().rarity(Rarity.EPIC).fireResistant(), 34.0, 28, 64.0));

    /**
     * A plain item with no custom class, stacking to 64.
     */
    public static final DeferredItem<Item> PAPER_CARTRIDGE = ITEMS.registerSimpleItem(
            "paper_cartridge", new Item.Properties().stacksTo(64));

    public static final DeferredItem<Item> CLASS_RESET_SCROLL = ITEMS.register("class_reset_scroll",
            () -> new ClassResetScrollItem(new Item.Properties()));

    // ----- Creative tab -----

    public static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, MODID);

    /**
     * Lists every entry of ITEMS in registration order, so new items show up without editing the
     * tab. The icon is a supplier so the scroll is resolved only when the tab is drawn, after
     * registration.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> TAB =
            TABS.register("main", () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup." + MODID))
                    .icon(() -> new ItemStack(CLASS_RESET_SCROLL.get()))
                    .displayItems((params, output) -> ITEMS.getEntries()
                            .forEach(holder -> output.accept(holder.get())))
                    .build());

    public SelteRel(IEventBus modEventBus, ModContainer modContainer) {
        // Definitions are loaded and class skills registered before the extension hook is assigned
        // on the next line.
        ClassDefs.load();
        ClassSkills.register();
        // From here on ClassDefs forwards extension skills to ClassSkills.registerExtension.
        ClassDefs.ON_EXTENSION_SKILL = ClassSkills::registerExtension;
        // Deferred registers must be attached to the mod bus during construction so their entries
        // are added when the registry events fire.
        ATTACHMENTS.register(modEventBus);
        ITEMS.register(modEventBus);
        TABS.register(modEventBus);
        modEventBus.addListener(Network::register);

        // Config values read before the COMMON file loads return their defaults.
        modContainer.registerConfig(ModConfig.Type.COMMON, Config.SPEC);

        // Passing a Class subscribes its static @SubscribeEvent methods on the game bus.
        NeoForge.EVENT_BUS.register(PerkEvents.class);
        NeoForge.EVENT_BUS.register(Scheduler.class);
        NeoForge.EVENT_BUS.register(Commands.class);
        NeoForge.EVENT_BUS.register(IronsBridge.class);
        NeoForge.EVENT_BUS.register(MorphLogic.class);
        NeoForge.EVENT_BUS.register(Difficulty.class);
        // These two handler classes are subscribed only when Compat.epicFight() reports the mod,
        // so they are never touched otherwise.
        if (Compat.epicFight()) {
            NeoForge.EVENT_BUS.register(FlightStamina.class);
        }
        if (Compat.epicFight()) {
            NeoForge.EVENT_BUS.register(WeaponCaps.class);
        }
        // Called directly rather than through bus subscription.
        MagicLock.register();
        MorphLogic.registerSkillActions();
        // Artifice and Ice and Fire handlers follow the same presence guard.
        if (Compat.artifice()) NeoForge.EVENT_BUS.register(ArtificeCompat.class);
        if (Compat.iceAndFire()) NeoForge.EVENT_BUS.register(IceAndFireCompat.class);

        LOGGER.info("Tensura: Adventurer Classes initialised");
    }
}
