// Stand-in for Spec's codex attachments: the player's spell-unlock data, kept on death.
package com.specs.irons_spellbooks.unlock;

import java.util.function.Supplier;
import net.neoforged.neoforge.attachment.AttachmentType;

public final class SpellUnlockAttachments {
    private static final AttachmentType<SpellUnlockData> TYPE = AttachmentType.serializable(SpellUnlockData::new).copyOnDeath().build();
    public static final Supplier<AttachmentType<SpellUnlockData>> UNLOCKS = () -> TYPE;

    private SpellUnlockAttachments() {}
}
