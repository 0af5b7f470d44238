/*
 * Decides, for each mixin in this package, whether Mixin applies it. The int and long planJob
 * hooks form one pair and the plain and following startJob hooks form another; the flags in
 * Ae2Detection pick exactly one hook from each pair, and any other mixin always applies. The
 * remaining callbacks either do nothing or return null.
 */
package net.alnorex.ae2craftingreservations.mixin;

import java.util.List;
import java.util.Set;

import org.objectweb.asm.tree.ClassNode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

/** Applies the planJob and startJob hooks that match the shapes the installed CraftConfirmMenu declares. */
public class Plugin implements IMixinConfigPlugin {

    public static final Logger LOGGER = LoggerFactory.getLogger("ae2craftingreservations-mixin");

    /**
     * This prefix is stripped from each full mixin name, so the switch cases match names relative
     * to this package.
     */
    private static final String MIXIN_PACKAGE = "net.alnorex.ae2craftingreservations.mixin.";

    @Override
    public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
        // Assumes every mixin name begins with this package, because substring only removes that
        // many characters and never checks them.
        return switch (mixinClassName.substring(MIXIN_PACKAGE.length())) {
            case "ae2.MixinPlanJobInt" -> !Ae2Detection.PLAN_JOB_LONG;
            case "ae2cl.MixinPlanJobLong" -> Ae2Detection.PLAN_JOB_LONG;
            case "ae2.MixinStartJob" -> !Ae2Detection.START_JOB_FOLLOWING;
            case "ae2cl.MixinStartJobFollowing" -> Ae2Detection.START_JOB_FOLLOWING;
            // Mixins outside the two pairs, such as MixinCraftConfirmMenu, are applied with no
            // condition.
            default -> true;
        };
    }

    @Override
    public void onLoad(String mixinPackage) {
    }

    @Override
    public String getRefMapperConfig() {
        return null;
    }

    @Override
    public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {
    }

    @Override
    public List<String> getMixins() {
        return null;
    }

    @Override
    public void preApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
    }

    @Override
    public void postApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
    }
}
