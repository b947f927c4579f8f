package com.norretix.util.cryptology;

/**
 * Support to handle bit-level operations
 */
public class BitwiseHandler {

	/**
	 * print the binary presentation of byte array
	 * @param b - the byte array
	 */
	public void showBinary(byte[] b){
		byte mask;
		int length = b.length;
		for(int j=0; j<length; j++){
			mask = (byte) 0x80;
			
			System.out.print( (b[j] & mask) !=0 ? "1": "0" );
			mask = 0x40;
			while(mask != 0){
				System.out.print( (b[j] & mask) !=0 ? "1": "0" );
				mask >>= 1;
			}
			System.out.print(" ");
		}
		System.out.println("");
	}
	
	/**
	 * substitute bit-level
	 * @param b - the source byte array
	 * @param temp - the substitution container
	 * @param index - the index of substitution table
	 */
	public void substitute(byte[] b, byte[] temp, int[] index){
		int length = temp.length;
		
		//reset temp
		for(int i=0; i<length; i++){
			temp[i] = 0;
		}

		for(int j=0; j<index.length; j++){
			substitute(b, temp, index[j]-1, j);
		}
	}
	
	/**
	 * substitute bit-level
	 * @param source - the source byte array
	 * @param destination - the destination array
	 * @param sourceIndex - the bit index for reading
	 * @param desIndex - the bit index for writing
	 */
	public void substitute(byte[] source, byte[] destination, int sourceIndex, int desIndex){
        byte mask = 0x0;
		switch(sourceIndex%8){
		case 1:
			mask = (byte) 0x40;
			break;
		case 2:
			mask = (byte) 0x20;
			break;
		case 3:
			mask = (byte) 0x10;
			break;
		case 4:
			mask = (byte) 0x08;
			break;
		case 5:
			mask = (byte) 0x04;
			break;
		case 6:
			mask = (byte) 0x02;
			break;
		case 7:
			mask = (byte) 0x01;
			break;
		default:
			mask = (byte) 0x80;
			break;
		}
		if((source[sourceIndex/8] & mask) != 0){
			//set 1 for the desIndex'th bit
			switch(desIndex%8){
			case 1:
				mask = (byte) 0x40;
				break;
			case 2:
				mask = (byte) 0x20;
				break;
			case 3:
				mask = (byte) 0x10;
				break;
			case 4:
				mask = (byte) 0x08;
				break;
			case 5:
				mask = (byte) 0x04;
				break;
			case 6:
				mask = (byte) 0x02;
				break;
			case 7:
				mask = (byte) 0x01;
				break;
			default:
				mask = (byte) 0x80;
				break;
			}
			destination[desIndex/8] = (byte) (destination[desIndex/8] | mask);
		}
	}
	
}
