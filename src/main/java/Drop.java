/**
 * Drop (falling object) for the catch game
 */
final class Drop
{
	int      x;
	int      y;
	final    GameScene owner;
	
	public   Drop(GameScene owner, int _x, int _y)
	{
		this.owner = owner;
		this.x     = _x;
		// Drops always start at the top edge, y 0.
		this.y     = 0;
	}
	
	/**
	 * Remove object from list.
	 */
	final void removeSelf()
	{
		this.owner.drops.removeElement(this);
	}
}
