/*
 * Each frame, moves and turns this component's transform so it trails target; nothing happens
 * while target is null. The rotation is first blended toward the target's global rotation, after
 * clampRot has limited that rotation's roll. It is then blended toward a look-at rotation from
 * this object to the target. Position is eased separately on X, Z and Y toward a point behind and
 * above the target. The vectors and quaternions are preallocated fields that repeat and clampRot
 * overwrite on every call.
 */
package JAVARuntime;

/**
 * A smooth 3rd-person follow camera with controllable rotation, distance, height and position smoothing.
 * - `maxRollAngle` (clamped to 0..90) limits how far the camera banks/rolls with the target.
 */
public class CameraSmoothFollow extends Component {
		@Order(idx = 0) public SpatialObject target;
		@Order(idx = 1) public float distance = 8;
		@Order(idx = 2) public float height = 4;
		@Order(idx = 3) public float heightDamping = 2;
		@Order(idx = 4) public float heightPow = 2;
		@Order(idx = 5) public float rotationDamping = 3;
		@Order(idx = 6) public float positionDamping = 2;
		@Order(idx = 7) public float positionPow = 2;
		@Order(idx = 8) public float maxRollAngle = 45f;
    private final Quaternion tmpQuat = new Quaternion();
    private final Quaternion lookAtQuat = new Quaternion();
    private final Vector3 wantedPosition = new Vector3();
    private final Vector3 targetForward = new Vector3();
    private final Vector3 targetUp = new Vector3();
    private final Vector3 targetLeft = new Vector3();
    private final Vector3 targetRight = new Vector3();
    /**
     * World up axis; clampRot measures both the roll limit and the target's tilt against it.
     */
    private final Vector3 up = new Vector3(0, 1, 0);

    @Override 
    public void repeat() {
        if (target != null) {
            Quaternion targetrot = target.getTransform().getGlobalRotation();
            Quaternion thisrot = myTransform.getRotation();

            target.getTransform().forward(targetForward);
            target.getTransform().up(targetUp);
            target.getTransform().left(targetLeft);
            target.getTransform().right(targetRight);
            clampRot(targetrot, targetForward, targetUp, targetLeft, targetRight);
            targetrot.normalizeLocal();
            lookAtQuat.localLookTo(myTransform.getPosition(), target.getTransform().getGlobalPosition());
            lookAtQuat.normalizeLocal(); 

            tmpQuat.set(thisrot);
            // Both blends use the same frame-scaled rotationDamping, and the look-at blend starts
            // from the already blended result, so it is applied last.
            tmpQuat.blend(targetrot, Math.bySecond(rotationDamping));
            tmpQuat.normalizeLocal();
            tmpQuat.blend(lookAtQuat, Math.bySecond(rotationDamping));
            tmpQuat.normalizeLocal();
            myTransform.getRotation().set(tmpQuat);
            
            wantedPosition.set(target.getTransform().getPosition());
            // back() scaled by distance puts the wanted point distance units behind the target;
            // height is then added on world Y, not along the target's up.
            Vector3 offset = target.getTransform().back().mul(distance);
            wantedPosition.sumLocal(offset);
            wantedPosition.setY(wantedPosition.getY() + height);
						
						float xDiff = Math.abs(wantedPosition.getX() - myTransform.getPosition().getX());
						float zDiff = Math.abs(wantedPosition.getZ() - myTransform.getPosition().getZ());
						float heightDiff = Math.abs(wantedPosition.getY() - myTransform.getPosition().getY());

						// Each axis eases at a rate of |gap|^pow * damping, so larger gaps close
						// faster; for example, a 3-unit X gap with positionPow 2 and
						// positionDamping 2 gives rate 18, while a 0.5 gap gives 0.5.
						float xPow = Math.pow(xDiff, positionPow);
						float zPow = Math.pow(zDiff, positionPow);
						float heightPow2 = Math.pow(heightDiff, heightPow);

						myTransform.getPosition().setX(Math.lerpInSeconds(myTransform.getPosition().getX(), wantedPosition.getX(), xPow * positionDamping));
            myTransform.getPosition().setZ(Math.lerpInSeconds(myTransform.getPosition().getZ(), wantedPosition.getZ(), zPow * positionDamping));
            myTransform.getPosition().setY(Math.lerpInSeconds(myTransform.getPosition().getY(), wantedPosition.getY(), heightPow2 * heightDamping));				
        }
    }

		private final Quaternion ct_tmpq = new Quaternion();
		private final Vector3 tmpVec = new Vector3();


    private void clampRot(Quaternion globalRot, Vector3 forward, Vector3 up2, Vector3 left, Vector3 right) {
				// clamp holds maxRollAngle within 0..90; rotating world up by clamp about Z and
				// dotting the result with up yields cos(clamp), so 45 gives a threshold of about
				// 0.707.
				float clamp = Math.clamp(0, maxRollAngle, 90f);
				tmpVec.set(up);
				ct_tmpq.setFromEuler(0, 0, clamp);
				ct_tmpq.rotateVector(tmpVec, tmpVec);
				float thresh = tmpVec.dot(up);
				// Only when the target's up tilts from world up by at least clamp is the rotation
				// rebuilt from forward alone, dropping its roll, and then rolled by +clamp or
				// -clamp.
				if(up2.dot(up) <= thresh) {
						globalRot.localLookTo(forward);
						// The sign of the roll follows which of the left and right vectors points
						// higher: +clamp when right is higher, otherwise -clamp.
						if(left.dot(up) < right.dot(up)){
								ct_tmpq.setFromEuler(0,0,clamp);
						} else {
								ct_tmpq.setFromEuler(0,0,-clamp);
						}
						globalRot.mulLocal(ct_tmpq);
				}
    }
}
