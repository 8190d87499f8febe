/*
 * Wires the RPG layer into mod-bus events. It registers the RPG stat payloads, sets up the
 * elemental systems once loading completes, and creates the Adventurer and Guide entity types with
 * their spawn eggs. The static entity-type fields are filled during registration and are later
 * read by the attribute and creative-tab handlers. Those handlers therefore depend on registration
 * having run first.
 */
package com.selterel.progression;

import com.selterel.SelteRel;
import com.selterel.progression.forms.ElementAura;
import com.selterel.progression.forms.ElementForms;
import com.selterel.progression.forms.ElementHold;
import com.selterel.progression.guide.GuideEntity;
import com.selterel.progression.net.RpgStatSync;
import com.selterel.progression.party.RecruitEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLLoadCompleteEvent;
import net.neoforged.neoforge.common.DeferredSpawnEggItem;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

/** Mod-bus events wiring the RPG layer: payload handlers, elemental forms and the Adventurer/Guide entities. */
@EventBusSubscriber(modid = "tensura_classes", bus = EventBusSubscriber.Bus.MOD)
public final class Prog {

    private Prog() {}

    /**
     * Builds a resource location in the mod's namespace, so that "guide" becomes
     * tensura_classes:guide.
     */
    public static ResourceLocation rl(String path) { return ResourceLocation.fromNamespaceAndPath("tensura_classes", path); }

    @SubscribeEvent
    public static void payloads(RegisterPayloadHandlersEvent e) {
        RpgStatSync.register(e);
    }

    @SubscribeEvent
    public static void loadComplete(FMLLoadCompleteEvent e) {
        // The three set-up steps are queued to run on the main thread. Each has its own try, so a
        // failure in one still lets the later ones run. Catching Throwable means that errors, not
        // just exceptions, are logged as warnings instead of stopping the load.
        e.enqueueWork(() -> {
            try { ElementHold.init(); } catch (Throwable t) { SelteRel.LOGGER.warn("Elemental transform tracking failed: {}", t.toString()); }
            try { ElementAura.init(); } catch (Throwable t) { SelteRel.LOGGER.warn("Element auras failed: {}", t.toString()); }
            try { ElementForms.register(); } catch (Throwable t) { SelteRel.LOGGER.warn("Elemental forms failed to register: {}", t.toString()); }
        });
    }

    /**
     * This field and the three below stay null until the matching register callback runs. Code
     * that reads them earlier gets null.
     */
    public static EntityType<RecruitEntity> RECRUIT;   // Adventurer
    public static EntityType<GuideEntity> GUIDE;       // class guide
    public static Item RECRUIT_EGG;
    public static Item GUIDE_EGG;

    @SubscribeEvent
    public static void register(RegisterEvent e) {
        // The types are built inside the callback, so they are created while the entity-type
        // registry is open for registration. The string given to build is the type's id, and it
        // matches the location registered below.
        e.register(Registries.ENTITY_TYPE, h -> {
            RECRUIT = EntityType.Builder.of(RecruitEntity::new, MobCategory.CREATURE)
                    .sized(0.6F, 1.8F).eyeHeight(1.62F).clientTrackingRange(10)
                    .build("tensura_classes:adventurer");
            GUIDE = EntityType.Builder.of(GuideEntity::new, MobCategory.MISC)
                    .sized(0.6F, 1.8F).eyeHeight(1.62F).clientTrackingRange(10)
                    .build("tensura_classes:guide");
            h.register(rl("adventurer"), RECRUIT);
            h.register(rl("guide"), GUIDE);
        });
        e.register(Registries.ITEM, h -> {
            // The supplier reads RECRUIT only when the egg asks for its type, not when the egg is
            // built. The two hex values are the egg's base and spot colours.
            RECRUIT_EGG = new DeferredSpawnEggItem(() -> RECRUIT,
                    0x3B5BA5, 0xE3C16F, new Item.Properties());
            GUIDE_EGG = new DeferredSpawnEggItem(() -> GUIDE,
                    0x6B3FA0, 0xF2E6C9, new Item.Properties());
            h.register(rl("adventurer_spawn_egg"), RECRUIT_EGG);
            h.register(rl("guide_spawn_egg"), GUIDE_EGG);
        });
    }

    @SubscribeEvent
    public static void attributes(EntityAttributeCreationEvent e) {
        // Both the attributes and the entity fields must be set for an entry to be made here, and
        // the fields are filled only once the entity-type register callback has run.
        e.put(RECRUIT, RecruitEntity.createAttributes().build());
        e.put(GUIDE, GuideEntity.createAttributes().build());
    }

    @SubscribeEvent
    public static void tabs(BuildCreativeModeTabContentsEvent e) {
        // Only the tab path is compared, so any tab whose path is spawn_eggs gets the eggs,
        // whatever its namespace.
        if (e.getTabKey().location().getPath().equals("spawn_eggs")) {
            e.accept(RECRUIT_EGG);
            e.accept(GUIDE_EGG);
        }
    }

}
