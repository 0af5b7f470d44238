/*
 * Pairs a reservation id with its service so it can be released.
 */
package net.alnorex.ae2craftingreservations.service;

import java.util.UUID;

public record ReservationHandle(ReservationService service, UUID id) {
    public void release() {
        service.release(id);
    }
}
