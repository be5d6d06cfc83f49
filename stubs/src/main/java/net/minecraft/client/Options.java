// Stand-in for the game's class: only what Syrifen+ calls.
package net.minecraft.client;

/** The client's options; the stand-in keeps only the camera, first person as in the game. */
public class Options {

    private final CameraType cameraType = CameraType.FIRST_PERSON;

    public CameraType getCameraType() {
        return cameraType;
    }
}
