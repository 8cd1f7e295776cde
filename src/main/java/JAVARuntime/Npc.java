/*
 * Walks the object along numbered waypoints looked up by name: a FindName of "wp" with index 3
 * finds "wp3". start picks the first index from MovmentType. Each repeat turns toward and moves to
 * the current point, then finds that point again. Within MinimalSwitchPoint it steps the index,
 * and EndPointSystem then decides whether to stop, reverse or destroy the object past the last
 * point. life is a separate health value that damage lowers.
 */
package JAVARuntime;

public class Npc extends Component {
	public int StartPoint = 1;
	public int EndPoint;
	private int NumberPoint;
	private SpatialObject Point;
	public float MovmentSpeed = 2f;
	public boolean Move;
	public float MinimalSwitchPoint = 0.5f;
	public Movment MovmentType = Movment.Forward;
	public String FindName = "Fill this variable with the object to be found but without the number";
	public EndSys EndPointSystem = EndSys.Stop;
	public float maxLife = 100f;
	/**
	 * Taken from maxLife's initial value when the object is built; a later change to maxLife does
	 * not update it.
	 */
	public float life = maxLife;
	
	@Override
	public void start() {
		try {
			switch(MovmentType) {
				case Forward: { 
					NumberPoint = StartPoint; 
					break;
				}
				case Back: { 
					NumberPoint = EndPoint;  
					break;
				}
			}
			Point = WorldController.findObject(FindName + NumberPoint);
		}catch(NullPointerException e) {
			Console.log("Point Object Not Found"); 
		}
	}

	@Override
	public void repeat() {
		System();
	}
	
	// Life never goes below 0.
	public void damage(float amount) {
		life = life - amount < 0 ? 0 : life - amount;
	}
	
	private void System() {
		if(Move) {
			// Movement happens before the waypoint lookup below, so this frame aims at the point
			// found on the previous frame or in start.
			myObject.lookToIgnoreY(Point);
			myObject.moveInSeconds(0,0,MovmentSpeed);
		}
		try {
			Point = WorldController.findObject(FindName + NumberPoint);
		}catch(NullPointerException e) {
			Console.log("Object Find Not Found");
		}
		
		// This single distance drives both the index step and the end handling that follows.
		float dist = myObject.distance(Point);
		
		if(dist <= MinimalSwitchPoint) {
			switch(MovmentType) {
				case Forward: { 
					NumberPoint++;
					break;
				}
				case Back: { 
					NumberPoint--;
					break;
				}
			}
		}
		
		switch(EndPointSystem) {
			case Stop : { 
				if(dist <= MinimalSwitchPoint) {
					// The end is detected one step past the last point: with EndPoint 5, reaching
					// waypoint 5 increments the index to 6, which stops the object; Back mirrors
					// this at StartPoint - 1.
					if((MovmentType == Movment.Forward)&&NumberPoint == EndPoint + 1){ Move = false;
					} else
					if((MovmentType == Movment.Back)&&NumberPoint == StartPoint - 1) { Move = false; }
				}
				break;
			}
			case BackAndForth: { 
				// Uses a radius one unit wider than the switch test and compares the already
				// stepped index to choose the new direction.
				if(dist <= MinimalSwitchPoint+1) {
					if(NumberPoint == StartPoint) {MovmentType = Movment.Forward;
					}else
					if(NumberPoint == EndPoint) { MovmentType = Movment.Back; }
				}
				break;
			}
			case Destroyer: { 
				if(dist <= MinimalSwitchPoint) {
					if((MovmentType == Movment.Forward)&& NumberPoint == EndPoint + 1) { myObject.destroy();
					}else
					if((MovmentType == Movment.Back)&&NumberPoint == StartPoint - 1) { myObject.destroy(); }
				}
				break;
			}	
		}
	}
	
	enum Movment {
		Forward,
		Back
	}
	
	enum EndSys {
		Stop,
		BackAndForth,
		Destroyer
	}
}
