/*
 * Builds one Forge common config spec holding an on/off switch and a retry limit, and offers
 * static accessors that return fallbacks while the spec is not yet loaded. The other code reads
 * these accessors each time, so edits apply at once without caching.
 */
package net.alnorex.ae2craftingreservations;

import net.minecraftforge.common.ForgeConfigSpec;

import org.apache.commons.lang3.tuple.Pair;

/** Tunable behavior for the mod. All entries are read live. */
public final class Ae2CrConfig {

    public static final ForgeConfigSpec COMMON_SPEC;
    public static final Common COMMON;

    static {
        // configure runs the Common constructor against the builder and returns both the filled
        // Common object and the finished spec, which must share one builder.
        var pair = new ForgeConfigSpec.Builder().configure(Common::new);
        COMMON = pair.getLeft();
        COMMON_SPEC = pair.getRight();
    }

    private Ae2CrConfig() {
    }

    /** Safe to call before the config loads. */
    public static boolean enabled() {
        // The isLoaded check comes first, so get() is never reached before loading; until then the
        // feature counts as off.
        return COMMON_SPEC.isLoaded() && COMMON.ENABLED.get();
    }

    public static int maxRetries() {
        // Before loading, this returns 5, the same value the entry defines as its default.
        return COMMON_SPEC.isLoaded() ? COMMON.MAX_RETRIES.get() : 5;
    }

    public static final class Common {
        public final ForgeConfigSpec.BooleanValue ENABLED;
        public final ForgeConfigSpec.IntValue MAX_RETRIES;

        public Common(ForgeConfigSpec.Builder builder) {
            ENABLED = builder
                    .comment("AE2 Crafting Reservations.",
                            "Reserve the ingredients of a crafting plan from the moment it is calculated until it is",
                            "submitted, and retry the job when an ingredient is taken away in the meantime.",
                            "Takes effect immediately, without restarting the game or the server.")
                    .define("enabled", true);

            // Values are limited to 0 through 100. A retry is allowed only while the retry count
            // is below this, so 0 blocks every retry.
            MAX_RETRIES = builder
                    .comment("How many times a job is replanned and resubmitted after it failed on a missing ingredient.",
                            "Set to 0 to reserve ingredients without ever retrying.",
                            "Takes effect immediately, without restarting the game or the server.")
                    .defineInRange("maxRetries", 5, 0, 100);

        }
    }
}
