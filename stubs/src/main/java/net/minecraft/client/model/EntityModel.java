// Stand-in for the game's class: only what Syrifen+ calls.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;

/** A model posed from a render state. */
public abstract class EntityModel<S> {

    private final ModelPart root;

    protected EntityModel(ModelPart root) {
        this.root = root;
    }

    public ModelPart root() {
        return root;
    }

    /** Puts the parts back to rest; subclasses pose from there. */
    public void setupAnim(S state) {
        root.resetPose();
    }
}
