package com.selterel.morph;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;

/**
 * Form catalog: entity-backed forms and model-backed forms.
 */
public final class Forms {
	private Forms() {
	}

	public enum Trait {
		FLY, SWIM, CLIMB, NIGHT, STEALTH, FIREPROOF, OVERLAY
	}

	/**
	 * @param width, height       hitbox size
	 * @param renderScale         renderer scale
	 * @param hp, speed           health / movement speed values
	 * @param attack, armor       attack damage / armor values
	 * @param jump                jump strength value
	 * @param model               "" = entity form; else model id
	 * @param druidLevel          minimum level offered in the Druid page
	 */
	public record Form(String id, String name, String entity, String model, int druidLevel,
					   float width, float height, float renderScale,
					   double hp, double speed, double attack, double armor, double jump,
					   Set<Trait> traits) {
		public boolean isModel() {
			// A null model counts as an entity form.
			return model != null && !model.isEmpty();
		}

		/**
		 * Whether the form resolves on this server: model forms always; entity
		 * forms only when their entity type is registered.
		 */
		public boolean available() {
			// Model forms short-circuit here, so their entity string is never parsed.
			return isModel() || BuiltInRegistries.ENTITY_TYPE.containsKey(ResourceLocation.parse(entity));
		}

		public EntityType<?> type() {
			// Null for model forms, so callers check isModel first.
			return isModel() ? null : BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.parse(entity));
		}
	}

	public static final Map<String, Form> ALL = new LinkedHashMap<>();
	/** Ids offered on the Druid page, in order. */
	public static final List<String> DRUID = new ArrayList<>();

	private static void add(boolean druid, String id, String name, String entity, String model,
							int lvl, float w, float h, float scale, double hp, double spd, double atk,
							double arm, double jump, Trait... traits) {
		// EnumSet.copyOf throws on an empty collection that is not an EnumSet, so a form with no
		// traits needs the noneOf branch.
		ALL.put(id, new Form(id, name, entity, model, lvl, w, h, scale, hp, spd, atk, arm, jump,
				traits.length == 0 ? EnumSet.noneOf(Trait.class) : EnumSet.copyOf(Arrays.asList(traits))));
		if (druid) DRUID.add(id);
	}

	static {
		// ---- vanilla ----
		add(true, "wolf", "Wolf", "minecraft:wolf", "", 2, 0.6f, 0.85f, 1.2f, 0, 0.15, 4, 2, 0.1, Trait.NIGHT);
		add(true, "ocelot", "Ocelot", "minecraft:ocelot", "", 2, 0.6f, 0.7f, 1.2f, -0.2, 0.3, 2, 0, 0.3, Trait.STEALTH, Trait.NIGHT);
		add(true, "goat", "Mountain Goat", "minecraft:goat", "", 3, 0.9f, 1.3f, 1.0f, 0.1, 0.1, 3, 2, 0.6);
		add(true, "horse", "Horse", "minecraft:horse", "", 4, 1.3f, 1.6f, 1.0f, 0.2, 0.45, 3, 2, 0.4);
		add(true, "spider", "Giant Spider", "minecraft:spider", "", 4, 1.3f, 0.9f, 1.0f, 0.1, 0.15, 4, 2, 0.1, Trait.CLIMB, Trait.NIGHT);
		add(true, "direwolf", "Direwolf", "tensura:direwolf", "", 5, 1.0f, 1.2f, 1.0f, 0.3, 0.3, 7, 4, 0.2, Trait.NIGHT);
		add(true, "polar_bear", "Bear", "minecraft:polar_bear", "", 6, 1.4f, 1.4f, 1.0f, 0.5, 0.05, 8, 6, 0.0);
		add(true, "dolphin", "Dolphin", "minecraft:dolphin", "", 6, 0.9f, 0.6f, 1.0f, 0.0, 0.2, 4, 2, 0.0, Trait.SWIM);
		add(true, "stag", "Primal Stag", "", "stag", 7, 1.2f, 1.9f, 1.0f, 0.3, 0.35, 6, 4, 0.5);
		add(true, "parrot", "Hawk", "minecraft:parrot", "", 8, 0.5f, 0.9f, 1.6f, -0.3, 0.1, 2, 0, 0.2, Trait.FLY);

		// ---- Tensura / Ice and Fire beasts ----
		add(true, "giant_bear", "Giant Bear", "tensura:giant_bear", "", 8, 1.4f, 1.8f, 1.0f, 0.7, 0.05, 10, 8, 0.0);
		add(true, "blade_tiger", "Blade Tiger", "tensura:blade_tiger", "", 9, 1.3f, 1.4f, 1.0f, 0.4, 0.35, 12, 5, 0.3, Trait.STEALTH, Trait.NIGHT);
		add(true, "giant_bat", "Giant Bat", "tensura:giant_bat", "", 10, 1.0f, 1.0f, 1.0f, 0.2, 0.15, 6, 2, 0.0, Trait.FLY, Trait.NIGHT);
		add(true, "hippocampus", "Hippocampus", "iceandfire:hippocampus", "", 10, 1.2f, 1.2f, 1.0f, 0.4, 0.3, 7, 4, 0.0, Trait.SWIM);
		add(true, "cockatrice", "Cockatrice", "iceandfire:cockatrice", "", 11, 0.9f, 1.4f, 1.0f, 0.3, 0.2, 8, 4, 0.2);
		add(true, "owlbear", "Owlbear", "", "owlbear", 11, 1.4f, 2.2f, 1.0f, 0.8, 0.1, 12, 8, 0.1, Trait.NIGHT);
		add(true, "megalodon", "Megalodon", "tensura:megalodon", "", 12, 1.4f, 1.0f, 1.0f, 0.6, 0.3, 14, 6, 0.0, Trait.SWIM);
		add(true, "hippogryph", "Hippogryph", "iceandfire:hippogryph", "", 13, 1.4f, 1.8f, 1.0f, 0.5, 0.3, 9, 5, 0.3, Trait.FLY);
		add(true, "armorsaurus", "Armorsaurus", "tensura:armorsaurus", "", 14, 1.4f, 1.6f, 1.0f, 1.0, 0.0, 10, 14, 0.0);
		add(true, "amphithere", "Amphithere", "iceandfire:amphithere", "", 15, 1.4f, 1.2f, 1.0f, 0.6, 0.3, 11, 6, 0.0, Trait.FLY);
		add(true, "feathered_serpent", "Feathered Serpent", "tensura:feathered_serpent", "", 16, 1.4f, 1.4f, 1.0f, 0.8, 0.3, 12, 8, 0.0, Trait.FLY);
		add(true, "sea_serpent", "Sea Serpent", "iceandfire:sea_serpent", "", 17, 1.4f, 1.4f, 0.6f, 1.2, 0.35, 16, 10, 0.0, Trait.SWIM);

		// ---- special non-entity forms ----
		add(false, "werewolf", "Lycan Hybrid", "", "werewolf", 0, 0.8f, 2.3f, 1.0f, 0.6, 0.25, 10, 6, 0.3, Trait.NIGHT);

		// ---- dragon forms: one skywyrm model per element × tier ----
		String[] dEl = {"ember", "frost", "storm", "thorn", "tide", "void", "water", "wind", "light", "dark"};
		String[] dTier = {"medium_dragon", "arch_dragon", "dragon_lord"};
		for (String el : dEl)
			for (int t = 0; t < dTier.length; t++) {
				// ember wyrms are also fireproof
				boolean ember = el.equals("ember");
				// Ids come out as dragon_<element>_<tier> with tier 0..2, the same shape dragonFor
				// builds. Tier 2 gives scale 1.05, hp 2.6, speed 0.4, attack 34 and armor 22.
				add(false, "dragon_" + el + "_" + t, cap(el) + " Wyrm", "",
						"skywyrm/" + el + "_wyrm_" + dTier[t], 0,
						1.4f, 2.2f, 0.75f + 0.15f * t, 1.0 + 0.8 * t, 0.3 + 0.05 * t,
						14 + 10 * t, 10 + 6 * t, 0.3,
						ember ? new Trait[]{Trait.FLY, Trait.FIREPROOF} : new Trait[]{Trait.FLY});
			}
	}

	private static String cap(String s) {
		return Character.toUpperCase(s.charAt(0)) + s.substring(1);
	}

	public static Form get(String id) {
		return id == null ? null : ALL.get(id);
	}

	public static final Map<String, Float> FALLBACK_SCALE = new HashMap<>();
	public static final Map<String, Integer> TINT = new HashMap<>();

	/**
	 * Runtime form registration: adds or replaces the form under its id and
	 * records a positive fallback scale.
	 */
	public static void register(Form form, float fallbackScale) {
		// Replacing an existing id keeps its place in ALL's insertion order. register never
		// touches DRUID, so new ids are not offered on the Druid page.
		ALL.put(form.id(), form);
		// A zero or negative scale leaves any earlier fallback entry in place.
		if (fallbackScale > 0) FALLBACK_SCALE.put(form.id(), fallbackScale);
	}

	/** Druid forms available at this level (2 levels early if lenient). */
	public static List<Form> druidForms(int level, boolean lenient) {
		List<Form> out = new ArrayList<>();
		for (String id : DRUID) {
			// Never null, because DRUID ids are only added together with their ALL entry, and
			// register can replace that entry but not remove it.
			Form f = ALL.get(id);
			// Lenient mode lowers the threshold by two, so the Direwolf at level 5 is offered from
			// level 3.
			int need = f.druidLevel() - (lenient ? 2 : 0);
			// only forms that resolve here
			if (f.available() && level >= need) out.add(f);
		}
		return out;
	}

	/** Dragon form id for an element + tier (tier clamped to 0..2). */
	public static String dragonFor(String element, int tier) {
		String el = switch (element == null ? "" : element) {
			case "FLAME" -> "ember";
			case "WATER" -> "water";
			case "WIND" -> "wind";
			case "EARTH" -> "thorn";
			case "DARKNESS" -> "dark";
			case "LIGHT" -> "light";
			case "SPACE" -> "void";
			default -> "storm";
		};
		// Every element name the switch can yield is in dEl, so the id always matches a static
		// catalog entry. Tier 5 becomes 2 and -1 becomes 0.
		return "dragon_" + el + "_" + Math.max(0, Math.min(2, tier));
	}
}
