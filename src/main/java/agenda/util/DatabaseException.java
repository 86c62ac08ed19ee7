/*
 * Unchecked exception for database failures, with or without a message.
 */
package agenda.util;

public class DatabaseException extends RuntimeException
{
    public DatabaseException()
    {
        super();
    }

    public DatabaseException(String message)
    {
        super(message);
    }
}
