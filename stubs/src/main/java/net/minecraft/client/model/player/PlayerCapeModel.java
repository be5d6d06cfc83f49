// Stand-in for the game's class: only what Syrifen+ calls.
package net.minecraft.client.model.player;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;

/** The cape on the body, swung by the state's cape angles (degrees). */
public class PlayerCapeModel extends EntityModel<AvatarRenderState> {

    private static final float DEG = (float) (Math.PI / 180);

    public final ModelPart body;
    private final ModelPart cape;

    public PlayerCapeModel(ModelPart root) {
        super(root);
        body = root.getChild("body");
        cape = body.getChild("cape");
    }

    @Override
    public void setupAnim(AvatarRenderState state) {
        super.setupAnim(state);
        cape.xRot += (6 + state.capeLean / 2 + state.capeFlap) * DEG;
        cape.zRot += state.capeLean2 / 2 * DEG;
        cape.yRot -= state.capeLean2 / 2 * DEG;
    }
}
