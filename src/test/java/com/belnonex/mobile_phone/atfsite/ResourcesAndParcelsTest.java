/*
 * Tests two helpers. AppCompatResources returns colour state lists and drawables by resource id;
 * the FlagsValue and MixedValue safe parcels rebuild themselves through CREATORs that read fields
 * by id. The colour tests use an appcompat selector with a distinct disabled colour and a
 * single-colour resource, and they check that below API 23 lists are cached and inflated again
 * after a configuration change. The parcel tests either write with the value's own writeToParcel
 * or build a parcel by hand with SafeParcelWriter, then rewind it and read it back.
 */
package com.belnonex.mobile_phone.atfsite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import app.colorres.AppCompatResources;
import app.parcel.FlagsValue;
import app.parcel.MixedValue;

@RunWith(RobolectricTestRunner.class)
public class ResourcesAndParcelsTest {
    /**
     * A selector whose disabled colour differs from its default, which tells a parsed selector
     * apart from a flat colour.
     */
    private static final int SELECTOR = androidx.appcompat.R.color.abc_primary_text_disable_only_material_light;
    private static final int PLAIN = androidx.appcompat.R.color.abc_search_url_text_normal;
    /**
     * A negated attribute in a state set means "not enabled", so this set asks for the disabled
     * colour.
     */
    private static final int[] DISABLED = {-android.R.attr.state_enabled};

    @Test
    public void colorsAndDrawablesByResourceId() {
        Context context = RuntimeEnvironment.getApplication();
        ColorStateList list = AppCompatResources.getColorStateList(context, SELECTOR);
        assertTrue(list.isStateful());
        assertTrue(list.getColorForState(DISABLED, 0) != list.getDefaultColor());
        // PLAIN holds a single colour, so its default is its only colour.
        assertEquals(Color.parseColor("#7fa87f"), AppCompatResources.getColorStateList(context, PLAIN).getDefaultColor());
        assertNotNull(AppCompatResources.getDrawable(context, R.drawable.ic_launcher));
    }

    @Test
    public void beforeApi23ListsAreInflatedKeptAndInflatedAgainAfterAConfigurationChange() {
        Context context = RuntimeEnvironment.getApplication();
        int sdk = Build.VERSION.SDK_INT;
        // Forces the pre-23 path by rewriting SDK_INT; the finally block restores it so later
        // tests in the same JVM see the real level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
        try {
            ColorStateList list = AppCompatResources.getColorStateList(context, SELECTOR);
            assertTrue(list.getColorForState(DISABLED, 0) != list.getDefaultColor());
            // Getting the same instance on a second call shows that the list is cached.
            assertSame(list, AppCompatResources.getColorStateList(context, SELECTOR));
            assertEquals(Color.parseColor("#7fa87f"), AppCompatResources.getColorStateList(context, PLAIN).getDefaultColor());

            // Changing the qualifiers changes the configuration, after which a new list is
            // inflated with the same colours.
            RuntimeEnvironment.setQualifiers("+land");
            ColorStateList again = AppCompatResources.getColorStateList(context, SELECTOR);
            assertNotSame(list, again);
            assertEquals(list.getDefaultColor(), again.getDefaultColor());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    /**
     * Writes with flags 0 and rewinds to position 0, because createFromParcel reads from the
     * current position.
     */
    private static Parcel written(android.os.Parcelable value) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return parcel;
    }

    @Test
    public void safeParcelsComeBackThroughTheirCreators() {
        byte[] bytes = {1, 2, 3};
        // The constructor arguments are, in order: intValue, firstFlag, firstString, secondString,
        // bytes and secondFlag, as the asserts below show.
        FlagsValue flags = FlagsValue.CREATOR.createFromParcel(written(new FlagsValue(7, true, "a", "b", bytes, false)));
        assertEquals(7, flags.intValue);
        assertTrue(flags.firstFlag);
        assertEquals("a", flags.firstString);
        assertEquals("b", flags.secondString);
        assertArrayEquals(bytes, flags.bytes);
        assertFalse(flags.secondFlag);

        Bundle bundle = new Bundle();
        bundle.putString("key", "value");
        MixedValue mixed = MixedValue.CREATOR.createFromParcel(written(
                new MixedValue("1", "2", "3", "4", new FlagsValue(9, false, null, "s", null, true), "5", bundle)));
        assertEquals("1234", mixed.first + mixed.second + mixed.third + mixed.fourth);
        assertEquals("5", mixed.fifth);
        assertEquals(9, mixed.flags.intValue);
        assertTrue(mixed.flags.secondFlag);
        assertEquals("value", mixed.bundle.getString("key"));
    }

    @Test
    public void creatorsTakeFieldsInAnyOrderSkipUnknownOnesAndDefaultMissingOnes() {
        Parcel parcel = Parcel.obtain();
        // Builds the header by hand with field 6 before field 1, and field 42, which FlagsValue
        // does not read, between them.
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeBoolean(parcel, 6, true);
        SafeParcelWriter.writeString(parcel, 42, "unknown", false);
        SafeParcelWriter.writeInt(parcel, 1, 5);
        SafeParcelWriter.finishObjectHeader(parcel, start);
        parcel.setDataPosition(0);
        FlagsValue flags = FlagsValue.CREATOR.createFromParcel(parcel);
        // Field 1 fills intValue and field 6 fills secondFlag; fields never written fall back to
        // false and null.
        assertEquals(5, flags.intValue);
        assertTrue(flags.secondFlag);
        assertFalse(flags.firstFlag);
        assertNull(flags.firstString);
        assertNull(flags.bytes);

        parcel = Parcel.obtain();
        start = SafeParcelWriter.beginObjectHeader(parcel);
        // For MixedValue, field 6 fills fifth and field 2 fills second; the unknown int field 42
        // is skipped, and absent fields stay null.
        SafeParcelWriter.writeString(parcel, 6, "fifth", false);
        SafeParcelWriter.writeInt(parcel, 42, 1);
        SafeParcelWriter.writeString(parcel, 2, "second", false);
        SafeParcelWriter.finishObjectHeader(parcel, start);
        parcel.setDataPosition(0);
        MixedValue mixed = MixedValue.CREATOR.createFromParcel(parcel);
        assertEquals("second", mixed.second);
        assertEquals("fifth", mixed.fifth);
        assertNull(mixed.first);
        assertNull(mixed.flags);
        assertNull(mixed.bundle);
    }
}
