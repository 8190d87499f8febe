// Stand-in for Minecraft's InteractionResultHolder: an interaction outcome with the resulting object (the used stack).
package net.minecraft.world;

public class InteractionResultHolder<T> {
    private final T object;

    /**
     * The result is dropped here; Minecraft's holder keeps it and returns it from getResult().
     */
    public InteractionResultHolder(InteractionResult result, T object) { this.object = object; }

    public T getObject() { return object; }

    public static <T> InteractionResultHolder<T> success(T o) { return new InteractionResultHolder<>(InteractionResult.SUCCESS, o); }

    public static <T> InteractionResultHolder<T> consume(T o) { return new InteractionResultHolder<>(InteractionResult.CONSUME, o); }

    public static <T> InteractionResultHolder<T> pass(T o) { return new InteractionResultHolder<>(InteractionResult.PASS, o); }

    public static <T> InteractionResultHolder<T> fail(T o) { return new InteractionResultHolder<>(InteractionResult.FAIL, o); }
}
