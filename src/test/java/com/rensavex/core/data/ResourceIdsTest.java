/*
 * Robolectric test that reads each public field of the nested groups of ResourceIds as a resource
 * name. It resolves each name with getIdentifier under that group's resource type and then loads
 * the resource the way its type needs. checkGroup does the walk, the prefix check and the lookup,
 * and each test passes in only the loading step. View ids are checked last against layouts
 * inflated in the same test, so the layout pass must run before the id pass.
 */
package com.rensavex.core.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.ObjIntConsumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Resolves every name in ResourceIds by name and type, as the SDK's callers do, and loads it.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

    /**
     * Matches an underscore and then 2, 6 or 8 lowercase hex digits at the end of the name;
     * uppercase digits or other lengths leave the name unchecked against a value.
     */
    private static final Pattern HEX_SUFFIX = Pattern.compile("_([0-9a-f]{2}|[0-9a-f]{6}|[0-9a-f]{8})$");

    private final Context context = RuntimeEnvironment.getApplication();

    /** Resolves a name under a resource type as the SDK's callers do; 0 when it is missing. */
    private int resolve(String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * Walks the group's fields, checks the "my_" prefix of each value, resolves it under the
     * resource type, asserts it is found and hands the name and id to the loader.
     */
    private void checkGroup(Class<?> group, String type, ObjIntConsumer<String> load) throws Exception {
        for (Field field : group.getFields()) {
            // Passing null works only for static fields, and a field that is not a String fails
            // the cast.
            String name = (String) field.get(null);
            assertTrue(name, name.startsWith("my_"));
            int id = resolve(name, type);
            // getIdentifier returns 0 for an unknown name, so 0 means the name did not resolve.
            assertNotEquals(type + " " + name, 0, id);
            load.accept(name, id);
        }
    }

    @Test
    public void colorsLoadWithTheValueTheirNameCarries() throws Exception {
        checkGroup(ResourceIds.ColorIds.class, "color", (name, id) -> {
            assertNotNull(name, context.getColorStateList(id));
            Matcher hex = HEX_SUFFIX.matcher(name);
            if (hex.find()) {
                String digits = hex.group(1);
                // Example: my_red_ff0000 parses to 0xFF0000 and becomes 0xFFFF0000 once opaque
                // alpha is added below.
                long argb = Long.parseLong(digits, 16);
                // The shift binds before the OR, so the base colour's alpha is dropped: with 7f
                // over 0xFFFFFFFF, argb is 0x7F000000 | 0xFFFFFF = 0x7FFFFFFF.
                if (digits.length() == 2) {
                    // An alpha over the colour named the same without the suffix: my_white_7f.
                    argb = argb << 24 | context.getColor(resolve(name.substring(0, hex.start()), "color")) & 0xFFFFFFL;
                } else if (digits.length() == 6) {
                    argb |= 0xFF000000L;
                }
                // The int cast keeps the low 32 bits, so 8-digit values with the top bit set
                // compare equal to the negative int getColor returns.
                assertEquals(name, (int) argb, context.getColor(id));
            }
        });
    }

    @Test
    public void stylesResolveAsStyles() throws Exception {
        // A fresh theme is used so that applying the style leaves the application's own theme
        // unchanged.
        checkGroup(ResourceIds.StyleIds.class, "style",
                (name, id) -> context.getResources().newTheme().applyStyle(id, true));
    }

    @Test
    public void stringsLoadNonEmpty() throws Exception {
        checkGroup(ResourceIds.StringIds.class, "string",
                (name, id) -> assertFalse(name, context.getString(id).isEmpty()));
    }

    @Test
    public void drawablesLoad() throws Exception {
        checkGroup(ResourceIds.DrawableIds.class, "drawable",
                (name, id) -> assertNotNull(name, context.getDrawable(id)));
    }

    @Test
    public void animsLoad() throws Exception {
        checkGroup(ResourceIds.AnimIds.class, "anim",
                (name, id) -> assertNotNull(name, AnimationUtils.loadAnimation(context, id)));
    }

    @Test
    public void layoutsInflate() throws Exception {
        // With a null parent, the layout inflates as a detached root.
        checkGroup(ResourceIds.LayoutIds.class, "layout",
                (name, id) -> assertNotNull(name, LayoutInflater.from(context).inflate(id, null)));
    }

    @Test
    public void viewIdsStandInSomeLayout() throws Exception {
        List<View> roots = new ArrayList<>();
        checkGroup(ResourceIds.LayoutIds.class, "layout",
                (name, id) -> roots.add(LayoutInflater.from(context).inflate(id, null)));
        // findViewById also checks the root itself, so an id found on any inflated root or its
        // descendants passes.
        checkGroup(ResourceIds.ViewIds.class, "id",
                (name, id) -> assertTrue(name, roots.stream().anyMatch(root -> root.findViewById(id) != null)));
    }
}
