/*
 * Holds one member's id, name and the seats before and after a change, and hasChanged reports
 * whether a real new seat was chosen.
 */
package com.zalteno.airlines.ui;

class MemberRecord {

    private int _id = 0;
    private String _name = "";
    private String _old_seat = "";
    private String _new_seat = "";

    MemberRecord( int aId, String aName, String aOldSeat ) {
        _id = aId;
        _name = aName;
        _old_seat = aOldSeat;
    }

    int getId() { return _id; }

    String getName() { return _name; }

    void setOldSeat( String aOldSeat ) { _old_seat = aOldSeat; }

    String getOldSeat() { return _old_seat; }

    void setNewSeat( String aNewSeat ) { _new_seat = aNewSeat; }

    String getNewSeat() { return _new_seat; }

    /**
     * An unset or empty new seat counts as unchanged; with old seat "12A", a new seat of "14C"
     * gives true and "12A" gives false.
     */
    boolean hasChanged() { 
        if ( ( null == _new_seat ) ||
             ( _new_seat.equals( "" ) ) ) {
            return false;
        } 
        return( _old_seat.equals( _new_seat ) ? false : true ); 
    }
}
