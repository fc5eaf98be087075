/*
 * Gallery that raises the selected child and draws it last, on top, while it lowers the other
 * children and pushes them back in depth through per-child static transformations. The vertical
 * offsets scale with window width relative to 1080.
 */
package com.gardenor.ecare.extra.chooseterminalgallery;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

import com.gardenor.location.extra.GlobalParams;

public class CustomGallery extends Gallery {

	private Camera camera;

	private int offsetY1;

	private int offsetY2;

	public CustomGallery(Context context) {
		super(context);
		setStaticTransformationsEnabled(true);
		setChildrenDrawingOrderEnabled(true);// 重新定义子view 被绘制的顺序
		camera = new Camera();

		// At width 720 these come to (int)(-48 * 0.667) = -32 and 20.
		offsetY1 = (int) (-48 * (GlobalParams.widowWidth / 1080f));
		offsetY2 = (int) (30 * (GlobalParams.widowWidth / 1080f));
	}

	@Override
	protected int getChildDrawingOrder(int childCount, int i) {
		// Position of the selected item among the visible children; it is negative when that item
		// lies before the first visible one, and drawing order is then left unchanged.
		int selectedIndex = getSelectedItemPosition() - getFirstVisiblePosition();
        if (selectedIndex < 0) {
            return i;
        }

        if (i  < selectedIndex) {
            return i;
        } else if (i  >= selectedIndex){
            // From the selected index onward the order is reversed, so the selected child is drawn
            // last; with 5 children and selectedIndex 2, i = 2, 3, 4 map to 4, 3, 2.
            return childCount - 1 - i + selectedIndex;
        }else{
            return i;
        }
	}

	@Override
	protected boolean getChildStaticTransformation(View child,
			Transformation transformation) {
		transformation.clear();
		transformation.setTransformationType(Transformation.TYPE_MATRIX);

		// save and restore keep each child's translation from building up on the shared camera.
		camera.save();

		 if(getSelectedView() == child){
		 camera.translate(0.0f, offsetY1, 0.0f);
		 }else{
		 camera.translate(0.0f, offsetY2, 150.0f);
		 }
		
		 Matrix matrix = transformation.getMatrix();
		
		 camera.getMatrix(matrix);
		
		 // Centres the camera projection on the child, so the depth push shrinks it toward its
		 // middle instead of its top-left corner.
		 matrix.preTranslate(-(child.getWidth() / 2),
		 -(child.getHeight() / 2));
		 matrix.postTranslate((child.getWidth() / 2),
		 (child.getHeight() / 2));

		camera.restore();

		return true;
	}

}
