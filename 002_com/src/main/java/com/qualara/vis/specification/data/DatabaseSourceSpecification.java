/*
 * Describes a database data source through string attributes: connection settings (user, password,
 * url, driver) and what to read. The source is either a table, optionally with a where clause, or
 * a query. setTable, setWhere and setQuery each store their value and then call checkCombinations,
 * which throws SpecificationException when a query is present together with a table or a where
 * clause.
 */
package com.qualara.vis.specification.data;

import com.qualara.vis.exception.SpecificationException;

public class DatabaseSourceSpecification extends DataSpecification
{
	public String getUser()
	{
		return getAttributeAsString("user");
	}

	public void setUser(final String user)
	{
		setAttribute("user", user);
	}

	public String getPassword()
	{
		return getAttributeAsString("password");
	}

	public void setPassword(final String password)
	{
		setAttribute("password", password);
	}

	public String getUrl()
	{
		return getAttributeAsString("url");
	}

	public void setUrl(final String url)
	{
		setAttribute("url", url);
	}

	public String getDriver()
	{
		return getAttributeAsString("driver");
	}

	public void setDriver(final String driver)
	{
		setAttribute("driver", driver);
	}

    public String getTable()
    {
        return getAttributeAsString("table");
    }

    public void setTable(String table)
    {
        setAttribute("table", table);
        checkCombinations();
    }

    public String getWhere()
    {
        return getAttributeAsString("where");
    }

    public void setWhere(String where)
    {
        setAttribute("where", where);
        checkCombinations();
    }

    public String getQuery()
    {
        return getAttributeAsString("query");
    }

    public void setQuery(String query)
    {
        setAttribute("query", query);
        checkCombinations();
    }

    private void checkCombinations()
    {
        // Table and where together are allowed; only a query combined with either of them fails.
        // For example, setTable("t") followed by setQuery("q") throws, so switching to a query
        // means clearing table and where first.
        if  ( getAttributeAsString("query") != null &&
                (getAttributeAsString("table") != null || getAttributeAsString("where") != null))
        {
            throw new SpecificationException("Cannot specify 'query' in combination with either 'table' or 'where");
        }
    }
}
