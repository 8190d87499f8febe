/*
 * Boots the test game and checks the shipped class data: eight classes in a fixed order, each
 * class's own node of kind "hub", two subclasses per class whose root nodes are exclusive, and
 * each id in ClassDefs.SKILLS registered with ManasCore under the tensura_classes namespace as a
 * ClassSkill, the same object ClassSkills.get returns.
 */
package com.selterel;

import static org.junit.jupiter.api.Assertions.*;

import com.selterel.data.ClassDefs;
import com.selterel.skill.ClassSkill;
import com.selterel.skill.ClassSkills;

import io.github.manasmods.manascore.skill.api.SkillAPI;

import java.util.List;

import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;

class DataTest {
    @Test
    void shippedDataLoadsAndEverySkillRegisters() {
        // Called only to boot the game and load the data.
        TestGame.game();
        assertEquals(List.of("fighter", "wizard", "druid", "rogue", "paladin", "warlock", "gunslinger", "blood_hunter"),
                List.copyOf(ClassDefs.CLASSES.keySet()));
        for (ClassDefs.RpgClass rc : ClassDefs.CLASSES.values()) {
            assertEquals("hub", ClassDefs.node(rc.id).kind, rc.id);
            assertEquals(2, rc.subclasses.size(), rc.id);
            for (ClassDefs.Subclass sub : rc.subclasses) assertTrue(ClassDefs.node(sub.root).exclusive, sub.root);
        }
        assertTrue(ClassDefs.SKILLS.containsKey("wild_shape"));
        for (String id : ClassDefs.SKILLS.keySet()) {
            var skill = SkillAPI.getSkillRegistry().get(ResourceLocation.fromNamespaceAndPath("tensura_classes", id));
            assertInstanceOf(ClassSkill.class, skill, id);
            assertSame(skill, ClassSkills.get(id));
        }
    }
}
