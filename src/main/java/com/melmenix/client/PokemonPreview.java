/*
 * Renders a species' 3D model into a rectangular slot by calling Cobblemon rendering code that is
 * looked up through reflection at run time. drawModel resolves the species and form and merges the
 * form's aspects with the extra ones. It then draws with the cached widget; if that throws,
 * widgetBroken is set and drawDirect takes over, using a reused FloatingState and a cached Method.
 * Both paths bind arguments by looking at parameter types rather than fixed positions. All state
 * is static and shared across calls with no locking.
 */
package com.melmenix.client;

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState;
import com.cobblemon.mod.common.client.render.models.blockbench.PosableState;
import com.cobblemon.mod.common.entity.PoseType;
import com.cobblemon.mod.common.pokemon.FormData;
import com.cobblemon.mod.common.pokemon.Species;
import com.melmenix.MelmeNix;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_4587;

import org.joml.Quaternionf;

/**
 * Draws the card's 3D Pokémon preview by reusing Cobblemon's own rendering code.
 *
 * Two strategies are tried in order:
 *
 *   1) {@code ModelWidget} — the summary screen's 3D widget, constructed via
 *      reflection: a {@code RenderablePokemon} built from the species and
 *      aspects, the slot geometry, and a few knobs supplied in the order their
 *      parameter types require.
 *
 *   2) {@code PokemonGuiUtilsKt.drawProfilePokemon} — a raw draw call, invoked
 *      via reflection with a persistent {@link FloatingState}.
 *
 * Each strategy is resolved at first use; any failure flips a flag and the next
 * one is tried, ending as a no-op.
 */
final class PokemonPreview {

    /** Reference slot height the fixed scale/offset knobs are relative to. */
    private static final float REF_SIZE = 66f;
    /**
     * Model scale at the reference height; createWidget multiplies it by slotH / REF_SIZE, so a
     * 33-pixel slot gets 1.0.
     */
    private static final float REF_SCALE = 2f;
    /**
     * Vertical offset at the reference height, scaled the same way and passed as the widget's
     * double argument: -10 at 66 pixels, -5 at 33.
     */
    private static final float REF_OFFSET_Y = -10f;
    /**
     * Degrees of y-axis rotation, handed to the widget as its second float argument.
     */
    private static final float ROTATION_Y = 325f;

    /**
     * Neither flag is ever cleared, so a strategy that failed once stays skipped for as long as
     * the class is loaded.
     */
    private static boolean widgetBroken = false; // ModelWidget strategy failed
    private static boolean directBroken = false; // drawProfilePokemon strategy failed (last resort)
    /**
     * Cached widget, rebuilt only when widgetKey changes, and cleared when the widget strategy
     * fails.
     */
    private static class_339 widget;
    /**
     * Identity of the cached widget: species id, form name, sorted aspects and slot rectangle.
     */
    private static String widgetKey = "";
    private static FloatingState state;          // persistent animation state (2nd strategy)
    /**
     * Resolved by resolveDraw on the first direct draw and reused afterwards.
     */
    private static Method drawMethod;

    private PokemonPreview() {
    }

    /** True if at least one strategy may still run; when false, fall back to the 2D model. */
    static boolean modelAvailable() {
        // Becomes false only after both strategies have thrown; drawModel then returns
        // immediately.
        return !widgetBroken || !directBroken;
    }

    /**
     * Draws the Pokémon into the card's model slot, recreating the widget
     * whenever the Pokémon or the slot changes.
     *
     * @param x left edge of the model slot.
     * @param y top edge of the model slot.
     * @param w width of the model slot.
     * @param h height of the model slot.
     */
    static void drawModel(class_332 c, int x, int y, int w, int h, String speciesIdentifier, String form, Set<String> extraAspects, float delta) {
        // Nothing is drawn for an empty identifier or when both strategies are disabled.
        if (speciesIdentifier.isEmpty() || !modelAvailable()) return;
        // A bare name is placed in the cobblemon namespace, while a name containing a colon is
        // parsed as given; the result is null-checked below.
        class_2960 speciesId = speciesIdentifier.contains(":")
                ? class_2960.method_12829(speciesIdentifier)
                : class_2960.method_60655("cobblemon", speciesIdentifier);
        // An unknown or unparsable species draws nothing rather than failing.
        Species species = speciesId == null ? null : PokemonSpecies.INSTANCE.getByIdentifier(speciesId);
        if (species == null) return;

        FormData formData = (form == null || form.isEmpty())
                ? species.getStandardForm()
                : species.getFormByName(form);
        // Copied so that adding extraAspects never changes the set the form returned.
        Set<String> aspects = new HashSet<>(formData.getAspects());
        aspects.addAll(extraAspects);

        if (!widgetBroken) {
            try {
                // The TreeSet gives a stable aspect order, so equal aspect sets always give equal
                // keys; any change in species, form, aspects or slot position or size rebuilds the
                // widget.
                String key = speciesId + "|" + formData.getName() + "|" + new TreeSet<>(aspects)
                        + "|" + x + "," + y + "," + w + "," + h;
                if (widget == null || !key.equals(widgetKey)) {
                    widget = createWidget(species, aspects, x, y, w, h);
                    widgetKey = key;
                }
                widget.method_25394(c, -10000, -10000, delta); // mouse far away: no hover interaction
                return; // widget drew this frame
            } catch (Throwable t) {
                // Disabled for good; the same frame falls through to the direct draw below, so
                // this frame is not left blank by the switch.
                widgetBroken = true;
                widget = null;
                MelmeNix.LOGGER.warn("Cobblemon ModelWidget preview failed, trying the direct draw call", t);
            }
        }

        // Reached only when the widget strategy was already disabled or failed during this call.
        drawDirect(c, speciesId, aspects, x, y, w, h, delta);
    }

    /**
     * Any reflective failure propagates to drawModel, which then disables the widget strategy.
     */
    private static class_339 createWidget(Species species, Set<String> aspects, int slotX, int slotY, int slotW, int slotH) throws Exception {
        Class<?> widgetClass = Class.forName("com.cobblemon.mod.common.client.gui.summary.widgets.ModelWidget");
        Class<?> renderableClass = Class.forName("com.cobblemon.mod.common.pokemon.RenderablePokemon");

        // Pick the public RenderablePokemon constructor taking (Species, Set, ...),
        // skipping Kotlin's synthetic default-arguments variant; the remaining
        // parameters get an empty item stack or null.
        Object renderable = null;
        for (Constructor<?> k : renderableClass.getConstructors()) {
            Class<?>[] p = k.getParameterTypes();
            // Requires Species as the first parameter and a Set-compatible type as the second.
            if (p.length < 2 || p[0] != Species.class || !Set.class.isAssignableFrom(p[1])) continue;
            if (p[p.length - 1].getSimpleName().equals("DefaultConstructorMarker")) continue;
            Object[] ctorArgs = new Object[p.length];
            ctorArgs[0] = species;
            ctorArgs[1] = new HashSet<>(aspects);
            for (int j = 2; j < p.length; j++) {
                // Item-stack parameters get class_1799.field_8037; every other extra parameter
                // gets null.
                ctorArgs[j] = p[j] == class_1799.class ? class_1799.field_8037 : null;
            }
            // The first matching constructor wins; getConstructors returns constructors in no
            // specified order.
            renderable = k.newInstance(ctorArgs);
            break;
        }
        if (renderable == null) throw new NoSuchMethodException("RenderablePokemon(Species, Set, ...) not found");

        // Pick the ModelWidget constructor with the RenderablePokemon at index 4,
        // skipping the synthetic default-arguments variant; arguments are then
        // filled in by parameter type.
        Constructor<?> ctor = null;
        for (Constructor<?> cand : widgetClass.getConstructors()) {
            Class<?>[] p = cand.getParameterTypes();
            if (p.length >= 5 && p[4] == renderableClass && !p[p.length - 1].getSimpleName().equals("DefaultConstructorMarker")) {
                ctor = cand;
                break;
            }
        }
        if (ctor == null) throw new NoSuchMethodException("ModelWidget constructor not found");
        Class<?>[] p = ctor.getParameterTypes();

        // For example, a 132-pixel slot gives k = 2, a scale of 4 and an offset of -20.
        final float k = slotH / REF_SIZE;       // 1.0 when slot == reference slot
        float[] floats = {REF_SCALE * k, ROTATION_Y}; // scale, y-axis rotation
        final int[] geometry = {slotX, slotY, slotW, slotH};
        // iBox walks the four geometry ints in order, and any int parameter after the fourth gets
        // 13; iFloat takes scale then rotation, so a third float parameter indexes past floats and
        // throws.
        int iBox = 0;
        int iFloat = 0;
        Object[] args = new Object[p.length];
        // Every double parameter receives the same scaled offset and every boolean gets false; any
        // other type aborts construction.
        for (int i = 0; i < p.length; i++) {
            Class<?> t = p[i];
            if (t == renderableClass) args[i] = renderable;
            else if (t == int.class) args[i] = iBox < 4 ? geometry[iBox++] : 13;
            else if (t == float.class) args[i] = floats[iFloat++];
            else if (t == double.class) args[i] = (double) (REF_OFFSET_Y * k);
            else if (t == boolean.class) args[i] = false;
            else throw new IllegalStateException("unexpected ModelWidget parameter: " + t);
        }
        // drawModel calls method_25394 on the result every frame.
        return (class_339) ctor.newInstance(args);
    }

    /**
     * Any failure, including failing to resolve the method, sets directBroken, and later calls
     * return at once.
     */
    private static void drawDirect(class_332 c, class_2960 id, Set<String> aspects, int x, int y, int w, int h, float delta) {
        if (directBroken) return;
        try {
            // Created once and kept across frames and Pokémon, so the animation continues instead
            // of restarting.
            if (state == null) state = new FloatingState();      // retains the model's animation
            // A failure here is ignored, so the draw still runs with whatever aspects the state
            // already held.
            try { state.setCurrentAspects(new HashSet<>(aspects)); } catch (Throwable ignored) {
            }
            if (drawMethod == null) drawMethod = resolveDraw();

            // Draw scale is 13 * k, so 13 at the 66-pixel reference height.
            final float k = h / REF_SIZE;
            class_4587 m = c.method_51448();
            // Pushed before the translation so that the pop in finally undoes it along with
            // anything the draw call adds.
            m.method_22903();
            // Centre the model horizontally and anchor it below the slot's middle.
            m.method_22904(x + w / 2.0, y + h * 0.62, 150.0);
            // Fixed three-quarter view: tilt and turn the model.
            Quaternionf rotation = new Quaternionf().rotateXYZ(
                    (float) Math.toRadians(13.0), (float) Math.toRadians(35.0), 0f);
            try {
                invokeDraw(id, m, rotation, state, delta, 13f * k);
            } finally {
                // Runs even when invoke throws, so the shared matrix stack stays balanced before
                // the outer catch disables this path.
                m.method_22909();
            }
        } catch (Throwable t) {
            directBroken = true;
            MelmeNix.LOGGER.warn("3D preview disabled (Cobblemon rendering call failed)", t);
        }
    }

    /**
     * Builds the draw call's full argument list from its actual parameter types
     * rather than from a hard-coded list, so differing compiled signatures of
     * drawProfilePokemon bind. Signatures with a ProfileTransformType parameter
     * take one boolean fewer.
     */
    private static void invokeDraw(class_2960 id, class_4587 m, Quaternionf rotation, PosableState posable, float delta, float scale) throws Exception {
        // hasTransform is recomputed every frame from the cached method's parameter types.
        Class<?>[] types = drawMethod.getParameterTypes();
        boolean hasTransform = false;
        for (Class<?> t : types) if (t.getSimpleName().equals("ProfileTransformType")) hasTransform = true;
        // Booleans are used in order; with ProfileTransformType present the leading true is
        // dropped.
        boolean[] bools = hasTransform ? new boolean[]{false, false} : new boolean[]{true, false, false};
        // Float parameters receive, in order, the frame delta, the scale, four ones and two zeros;
        // more floats or booleans than listed would overrun the arrays and throw.
        float[] floats = {delta, scale, 1f, 1f, 1f, 1f, 0f, 0f};
        int iB = 0, iF = 0;
        Object[] args = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            Class<?> t = types[i];
            // The branch order matters: only a first parameter gets the id, and PoseType is
            // checked before the general enum case, which looks up a PROFILE constant by name.
            if (i == 0 && t == class_2960.class) args[i] = id;
            else if (t == class_4587.class) args[i] = m;
            else if (t == Quaternionf.class) args[i] = rotation;
            else if (t == PoseType.class) args[i] = PoseType.PROFILE;
            else if (PosableState.class.isAssignableFrom(t)) args[i] = posable;
            else if (t.isEnum()) args[i] = enumConstant(t, "PROFILE");
            else if (t == boolean.class) args[i] = bools[iB++];
            else if (t == float.class) args[i] = floats[iF++];
            else if (t == int.class) args[i] = 13;
            else throw new IllegalStateException("unexpected drawProfilePokemon parameter: " + t);
        }
        // Invoked with a null receiver because the method is static.
        drawMethod.invoke(null, args);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object enumConstant(Class<?> type, String name) {
        // Enum.valueOf throws IllegalArgumentException when there is no PROFILE constant, and
        // drawDirect's catch then disables the direct draw.
        return Enum.valueOf((Class<Enum>) type, name);
    }

    private static Method resolveDraw() throws ClassNotFoundException, NoSuchMethodException {
        // Kotlin compiles the top-level functions of PokemonGuiUtils.kt into this class as static
        // methods.
        Class<?> k = Class.forName("com.cobblemon.mod.common.client.gui.PokemonGuiUtilsKt");
        for (Method m : k.getMethods()) {
            // The first overload whose first parameter is class_2960 is used; getMethods lists
            // methods in no specified order.
            if (!m.getName().equals("drawProfilePokemon") || m.getParameterTypes().length <= 0) continue;
            Class<?> p0 = m.getParameterTypes()[0];
            if (p0 == class_2960.class) return m;
        }
        throw new NoSuchMethodException("PokemonGuiUtilsKt.drawProfilePokemon(Identifier, ...) not found");
    }
}
