/*
 * Turns a trim-path shape into three float keyframe animations, for offset, opacity and rotation,
 * registers them with the host layer and relays their changes. Each animation reports to this
 * object, which passes each change on to every listener added through addListener. The name,
 * hidden flag and mode are copied once from the shape at construction.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class ShapeLayerAnimator implements Content, BaseKeyframeAnimation.AnimationListener {
    private final BaseKeyframeAnimation<?, Float> offsetAnimation;
    private final BaseKeyframeAnimation<?, Float> opacityAnimation;
    private final BaseKeyframeAnimation<?, Float> rotationAnimation;
    private final String name;
    private final boolean hidden;
    private final ShapeTrimPath.Type mode;
    private final List<BaseKeyframeAnimation.AnimationListener> listeners = new ArrayList<>();

    public ShapeLayerAnimator(BaseLayer host, ShapeTrimPath shapeGroup) {
        name = shapeGroup.getName();
        hidden = shapeGroup.isHidden();
        mode = shapeGroup.getType();
        offsetAnimation = shapeGroup.getOffset().createAnimation();
        opacityAnimation = shapeGroup.getOpacity().createAnimation();
        rotationAnimation = shapeGroup.getRotation().createAnimation();
        // Registered with the host and listened to here, so a value change in any of the three
        // calls onValueChanged.
        host.addAnimation(offsetAnimation);
        host.addAnimation(opacityAnimation);
        host.addAnimation(rotationAnimation);
        offsetAnimation.addUpdateListener(this);
        opacityAnimation.addUpdateListener(this);
        rotationAnimation.addUpdateListener(this);
    }

    @Override
    public void setContents(List<Content> content, List<Content> contentsAfter) {
    }

    @Override
    public void onValueChanged() {
        // An index loop over the live list, so listeners added during dispatch are also called in
        // this pass.
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onValueChanged();
        }
    }

    void addListener(BaseKeyframeAnimation.AnimationListener listener) {
        listeners.add(listener);
    }

    public BaseKeyframeAnimation<?, Float> getOpacityAnimation() {
        return opacityAnimation;
    }

    public BaseKeyframeAnimation<?, Float> getRotationAnimation() {
        return rotationAnimation;
    }

    public BaseKeyframeAnimation<?, Float> getOffsetAnimation() {
        return offsetAnimation;
    }

    ShapeTrimPath.Type getMode() {
        return mode;
    }

    public boolean isHidden() {
        return hidden;
    }
}
