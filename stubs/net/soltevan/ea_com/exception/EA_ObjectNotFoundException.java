package net.soltevan.ea_com.exception;

/** Stand-in for the maker's EA binding: an EA object that was asked for is not there. */
public class EA_ObjectNotFoundException extends Exception
{
}
