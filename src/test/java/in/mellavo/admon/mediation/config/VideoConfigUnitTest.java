/*
 * The tests turn JSON text into a JsonObject with kotlinx.serialization and hand it to
 * VideoConfigUnit.parseJson, calling it repeatedly on the same unit to see how calls merge. They
 * pin how order, buildNum and the ad-unit lists are read, and what a failed parse leaves behind.
 */
package in.mellavo.admon.mediation.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import in.mellavo.admon.mediation.config.model.adConfig.VideoConfigUnit;

import java.util.Arrays;
import java.util.Collections;

import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JsonElementKt;

import org.junit.Test;

/** The rewarded-video variant of the downloaded MAX config, as MediationConfig reads it. */
public class VideoConfigUnitTest {

    /**
     * getJsonObject throws if the parsed text is not a JSON object.
     */
    private static void parse(VideoConfigUnit unit, String json) {
        unit.parseJson(JsonElementKt.getJsonObject(Json.Default.parseToJsonElement(json)));
    }

    @Test
    public void parsesVariantAndMergesLaterCalls() {
        VideoConfigUnit unit = new VideoConfigUnit();
        // buildNum arrives as the string "12" and is read as 12, and the mixed primitives "a", 2
        // and true in a list all come back as strings.
        parse(unit, "{\"order\":\"bd\",\"buildNum\":\"12\",\"bd\":[\"a\",2,true],\"ec\":[]}");
        assertEquals("bd", unit.getOrder());
        assertEquals(12, unit.getBuildNum());
        assertEquals(Arrays.asList("a", "2", "true"), unit.getBd());
        assertEquals(Collections.emptyList(), unit.getEc());

        // Keys absent from a later call keep their values; a non-integer buildNum resets it.
        parse(unit, "{\"buildNum\":1.5,\"d\":[\"x\"]}");
        assertEquals("bd", unit.getOrder());
        // 1.5 is not an integer, so buildNum becomes -1 instead of keeping 12.
        assertEquals(-1, unit.getBuildNum());
        assertEquals(Collections.singletonList("x"), unit.getD());
    }

    @Test
    public void nullElementRejectsTheConfigAndKeepsEarlierKeys() {
        VideoConfigUnit unit = new VideoConfigUnit();
        try {
            parse(unit, "{\"order\":\"ec\",\"bd\":[\"a\",null],\"d\":[\"x\"]}");
            fail("a null element must be rejected");
        } catch (IllegalArgumentException expected) {
            // parsing stops at the null element
        }
        // order is already stored when the null element in bd throws, and neither bd nor the later
        // d is set.
        assertEquals("ec", unit.getOrder());
        assertNull(unit.getBd());
        assertNull(unit.getD());
    }
}
