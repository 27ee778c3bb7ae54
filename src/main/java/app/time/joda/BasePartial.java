/*
 * Abstract partial base that adds only a serialization id and a protected constructor.
 */
package app.time.joda;

public abstract class BasePartial extends AbstractPartial
{

	private static final long serialVersionUID = 276453175381783L;

	/**
	 * Constructor.
	 */
	protected BasePartial()
	{
		super();
	}


}
