// Stand-in for Minecraft's ServerPlayer: the server's player, its level, dimension change and respawn copy.
package net.minecraft.server.level;

import java.util.Map;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class ServerPlayer extends Player {
    public final MinecraftServer server;

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(level, name);
        this.server = server;
    }

    public MinecraftServer getServer() { return server; }

    public ServerLevel serverLevel() { return (ServerLevel) level(); }

    // The single player is an operator (cheats on).
    public net.minecraft.commands.CommandSourceStack createCommandSourceStack() { return new net.minecraft.commands.CommandSourceStack(this, server, 4); }

    public void teleportTo(ServerLevel to, double x, double y, double z, float yRot, float xRot) {
        Level from = level();
        if (from != to) {
            from.entities.remove(this);
            setLevel(to);
            to.entities.add(this);
        }
        moveTo(x, y, z, yRot, xRot);
        if (from != to) NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this, from.dimension()));
    }

    // For the new player after death (keepEverything false) or a return from the End: attachments and abilities carry over.
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void restoreFrom(ServerPlayer that, boolean keepEverything) {
        for (Map.Entry<AttachmentType<?>, Object> e : that.attachments.entrySet())
            if (keepEverything || e.getKey().copyOnDeath()) attachments.put(e.getKey(), ((AttachmentType) e.getKey()).copy(e.getValue()));
        // Minecraft keeps more here, such as experience and food; this keeps only inventory and
        // health.
        if (keepEverything) {
            for (int i = 0; i < getInventory().getContainerSize(); i++) getInventory().setItem(i, that.getInventory().getItem(i));
            setHealth(that.getHealth());
        }
    }
}
