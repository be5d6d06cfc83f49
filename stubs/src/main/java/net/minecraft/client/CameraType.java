// Stand-in for the game's enum: only what Syrifen+ calls.
package net.minecraft.client;

/** Where the camera is. */
public enum CameraType {
    FIRST_PERSON;

    public boolean isFirstPerson() {
        return this == FIRST_PERSON;
    }
}
