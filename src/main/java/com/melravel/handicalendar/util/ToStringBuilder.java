/*
 * Builds a debug string shaped like ClassName@hexIdentityHash[name=value,...]: the constructor
 * writes the header, each append adds a pair and a comma, and toString drops the trailing comma
 * and closes the bracket.
 */
package com.melravel.handicalendar.util;

/**
 * A small <code>toString()</code> builder that appends the fields
 * to an internal <code>StringBuffer</code>.
 */
public class ToStringBuilder
{
    private static final char FIELD_SEPARATOR = ',';

    private final StringBuffer buffer = new StringBuffer( 512 );

    public ToStringBuilder( Object object )
    {
        buffer.append( object.getClass().getName() ).append( '@' )
              .append( Integer.toHexString( System.identityHashCode( object ) ) )
              .append( '[' );
    }

    public ToStringBuilder append( String name, Object value )
    {
        buffer.append( name );
        buffer.append( '=' );
        // Null prints as <null>; other values through their own toString.
        buffer.append( value == null ? "<null>" : value );
        buffer.append( FIELD_SEPARATOR );
        return this;
    }

    @Override
    public String toString()
    {
    	int length = buffer.length();
        // With no fields appended the last character is '[' and stays, giving "Foo@1a2b[]". The
        // buffer changes in place, so a second call adds another ']'.
        if( buffer.charAt( length-1 ) == FIELD_SEPARATOR )
        {
            buffer.setLength( length-1 );
        }
        buffer.append( ']' );
        return buffer.toString();
    }
}
