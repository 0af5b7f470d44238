/*
 * Serves as the mod's entry point. The constructor registers a common-setup listener on the mod
 * event bus and registers the common config spec. Setup then adds ReservationService to AE2's grid
 * services.
 */
package net.alnorex.ae2craftingreservations;

import appeng.api.networking.GridServices;

import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.alnorex.ae2craftingreservations.service.ReservationService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Mod(Ae2CraftingReservations.MOD_ID)
public class Ae2CraftingReservations {

    public static final String MOD_ID = "ae2craftingreservations";

    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    public Ae2CraftingReservations(FMLJavaModLoadingContext context) {
        IEventBus modBus = context.getModEventBus();

        modBus.addListener(this::commonSetup);
        // Once this spec is registered, Forge loads it later. Until then, the config accessors use
        // their fallbacks.
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, Ae2CrConfig.COMMON_SPEC);
    }

    private void commonSetup(final FMLCommonSetupEvent event) {
        // enqueueWork delays the registration to the main thread after the parallel setup stage.
        // The class is passed both as the service interface and as its implementation.
        event.enqueueWork(() -> GridServices.register(ReservationService.class, ReservationService.class));
    }
}
