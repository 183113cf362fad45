/*
 * Base for operator and function nodes: getResult evaluates every child and passes their values to
 * compute. When any child yields an Object[], evaluation becomes elementwise: compute runs once
 * per index and the results are returned as an array. Otherwise compute runs once on the scalar
 * child values.
 */
package com.qualara.parser;

abstract class ComputedNode extends Node
{
	private Object result;
	

	Node[] getChildren()
	{
		return children;
	}
	
	Object getResult(Data data, Syntax syntax) throws ExecException
	{
		Object[] res;
		Object r;
		boolean arreq = false;

		// do we have an array?
		for (int i=0;i<children.length;i++)
		{
			r = children[i].getResult(data, syntax);
			if (r instanceof Object[])
			{
				arreq = true;
				break;
			}
		}

		if (arreq)
		{
		    // n becomes the largest array length, and two arrays longer than 1 must agree: lengths
		    // 3 and 1 give n = 3, while lengths 3 and 4 throw.
		    int n = Integer.MIN_VALUE, arrlen = 1;

		    // determine the size of the arrays
		    for (int i=0; i < children.length; i++)
		    {
				r = children[i].getResult(data, syntax);
				if (r instanceof Object[])
				{
					arrlen = ((Object[]) r).length;
				}
	
				if (n > 1 && arrlen > 1 && arrlen != n)
				{
					throw new ExecException("mismatched arrays");
				}
				else if (arrlen > n)
				{
					n = arrlen;
				}
		    }

		    res = new Object[n];
		    for (int i=0; i < n; i++)
		    {
			Object[] tmp = new Object[children.length];

				for (int j=0; j < children.length; j++)
				{
					r = children[j].getResult(data, syntax);
					if (r instanceof Object[])
					{
						// A one-element array mixed with a longer array is broadcast like a scalar.
						Object[] arr = (Object[]) r;
						tmp[j] = arr.length == 1 ? arr[0] : arr[i];
					}
					else
					{
						tmp[j] = r;
					}
				}

			// Row i holds element i of each full-length array and the scalar or single element of
			// every other child.
			res[i] = compute(tmp, data, syntax);
		    }

		    result = res;
		}
		else
		{
		    res = new Object[children.length];
		    for (int i=0; i < res.length; i++)
		    {
			    res[i] = children[i].getResult(data, syntax);
		    }

		    result = compute(res, data, syntax);
		}

		return result;
	}

	
	abstract public Object compute(Object[] params, Data dp, Syntax syntax) throws ExecException;

}
