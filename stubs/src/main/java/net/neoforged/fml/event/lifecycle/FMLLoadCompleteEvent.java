// Stand-in for FML's FMLLoadCompleteEvent (mod bus): posted when every mod has loaded; enqueued work runs at once.
package net.neoforged.fml.event.lifecycle;

import net.neoforged.bus.api.Event;

public class FMLLoadCompleteEvent extends Event {
    public void enqueueWork(Runnable work) { work.run(); }
}
