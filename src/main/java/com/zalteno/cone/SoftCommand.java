/*
 * Describes one soft-key command by label, optional icon resource id, optional bound object, one
 * of five command types and a priority. Each constructor takes a fresh id from a static counter,
 * and equals and hashCode use only that id, so two separately built commands are never equal, even
 * with the same fields. compare ranks commands by type, OK lowest, then STOP, CANCEL, BACK and
 * EXIT, and by priority within a type; MisPageDisplay.addCommand uses it to keep its list in that
 * ascending order.
 */
package com.zalteno.cone;

/**
 *  Standard System softkey command definition
 *  
 *  This softkey can be binded with string, icon, and associated with custom data:
 *  (1) label (required)
 *  (2) icon - icon id (optional)
 *  (3) bound data - custom data (optional)
 *  (4) command type (required)
 *  (5) priority
 */
public class SoftCommand
	{
		private static int _id_count = 0;
		
		/**
		 * Standard command types
		 */
		public static final int BACK = 0;
		public static final int CANCEL = 1;
		public static final int OK = 2;
		public static final int STOP = 3;
		public static final int EXIT = 4;
		
		private int _id = 0;
		private String _label = "";
		/**
		 * Integer.MIN_VALUE means no icon; the constructors without an icon id keep it.
		 */
		private int _icon_id = Integer.MIN_VALUE;
		private Object _bound_data = null;
		private int _command_type = OK;
		private int _priority = 0;
		
		public SoftCommand(String aLabel, int aCommandType, int aPriority)
		{
			_id = _id_count ++;
			
			_label = aLabel;
			_icon_id = Integer.MIN_VALUE;
			_bound_data = null;
			_command_type = aCommandType;
			_priority = aPriority;
			
			// Any type outside the five constants becomes OK, so _command_type is always one of
			// them; e.g. type 7 is stored as OK. The other constructors apply the same rule.
			if ( (_command_type != BACK) && 
				 (_command_type != CANCEL) && 
				 (_command_type != OK) && 
				 (_command_type != STOP) &&
				 (_command_type != EXIT) 
			)
			{
				_command_type = OK;
			}
			
			return;
		}
		
		public SoftCommand(String aLabel, Object aBoundData, int aCommandType, int aPriority)
		{
			_id = _id_count ++;
			
			_label = aLabel;
			_icon_id = Integer.MIN_VALUE;
			_bound_data = aBoundData;
			_command_type = aCommandType;
			_priority = aPriority;
			
			if ( (_command_type != BACK) && 
				 (_command_type != CANCEL) && 
				 (_command_type != OK) && 
				 (_command_type != STOP) && 
				 (_command_type != EXIT) 
			)
			{
				_command_type = OK;
			}
			
			return;
		}
		
		public SoftCommand(String aLabel, int aIconResourceId, int aCommandType, int aPriority)
		{
			_id = _id_count ++;
			
			_label = aLabel;
			_icon_id = aIconResourceId;
			_bound_data = null;
			_command_type = aCommandType;
			_priority = aPriority;
			
			if ( (_command_type != BACK) && 
				 (_command_type != CANCEL) && 
				 (_command_type != OK) && 
				 (_command_type != STOP) && 
				 (_command_type != EXIT) 
			)
			{
				_command_type = OK;
			}
			
			return;
		}
		
		public SoftCommand(String aLabel, int aIconResourceId, Object aBoundData, int aCommandType, int aPriority)
		{
			_id = _id_count ++;
			
			_label = aLabel;
			_icon_id = aIconResourceId;
			_bound_data = aBoundData;
			_command_type = aCommandType;
			_priority = aPriority;
			
			if ( (_command_type != BACK) && 
				 (_command_type != CANCEL) && 
				 (_command_type != OK) && 
				 (_command_type != STOP) && 
				 (_command_type != EXIT) 
			)
			{
				_command_type = OK;
			}
			
			return;
		}
		
		protected int getId()
		{
			return _id;
		}
		
		public String getLabel()
		{
			return _label;
		}
		
		public int getIconResourceId()
		{
			return _icon_id;
		}
		
		public Object getBoundData()
		{
			return _bound_data;
		}
		
		public int getCommandType()
		{
			return _command_type;
		}
		
		public int getPriority()
		{
			return _priority;
		}
		
		/**
		 * Compare with other command
		 * 
		 * Note: If this command priority is BIGGER
		 * 
		 * This algo is to put Command in a certain order when inserted:
		 * 
		 * [For LEFT side]
		 * (1) BACK / CANCEL / EXIT / STOP / OK -- Fixed position
		 * (2) Unfixed position commands
		 */
		public int compare(SoftCommand aCommand)
		{
			// Starts at -1, so every pairing not listed below means this command ranks lower: OK
			// against STOP stays -1, while STOP against OK gives 1.
			int result = -1;
			
			// (1) Determine priority explicitly
			if ( getCommandType() == OK )
			{
				if ( aCommand.getCommandType() == OK )
				{
					// Same type compares by priority difference: priorities 3 and 5 give -2, so
					// the priority-3 command sorts first.
					result = getPriority() - aCommand.getPriority();
				}
			}
			else if ( getCommandType() == STOP )
			{
				if ( aCommand.getCommandType() == OK )
				{
					result = 1; // Bigger priority
				}
				else if ( aCommand.getCommandType() == STOP )
				{
					result = getPriority() - aCommand.getPriority();
				}
			}
			else if ( getCommandType() == CANCEL )
			{
				if ( (aCommand.getCommandType() == OK) || (aCommand.getCommandType() == STOP) )
				{
					result = 1; // Bigger priority
				}
				else if ( aCommand.getCommandType() == CANCEL )
				{
					result = getPriority() - aCommand.getPriority();
				}
			}
			else if ( getCommandType() == BACK )
			{
				// BACK ranks above OK, STOP and CANCEL, while BACK against EXIT falls to the
				// initial -1.
				if ( (aCommand.getCommandType() == OK) || (aCommand.getCommandType() == STOP) || (aCommand.getCommandType() == CANCEL) )
				{
					result = 1; // Bigger priority
				}
				else if ( aCommand.getCommandType() == BACK )
				{
					result = getPriority() - aCommand.getPriority();
				}
			}
			else if ( getCommandType() == EXIT )
			{
				// EXIT ranks above every other type.
				if ( (aCommand.getCommandType() == OK) 
						||
					 (aCommand.getCommandType() == STOP) 
						|| 
				     (aCommand.getCommandType() == CANCEL)
						||
					 (aCommand.getCommandType() == BACK)
				)
				{
					result = 1; // Bigger priority
				}
				else if ( aCommand.getCommandType() == EXIT )
				{
					result = getPriority() - aCommand.getPriority();
				}
			}
			else // (2) User-defined
			{
				result = getPriority() - aCommand.getPriority();
			}
			
			return result;
		}
		
		@Override
		public int hashCode()
		{
			// Hash of the text "(id)", consistent with equals because both depend only on _id.
			String object_sn = "(" + _id + ")";
			return object_sn.hashCode();
		}
		
		@Override
		public boolean equals(Object aObj)
		{
			boolean result = false;
			
			// null and objects of other types are never equal, since instanceof is false for them.
			if ( aObj instanceof SoftCommand )
			{
				SoftCommand soft_command = (SoftCommand) aObj;
				if ( _id == soft_command.getId() )
				{
					result = true;
				}
			}
			
			return result;

		}
	}
