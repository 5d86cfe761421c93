/**
 * Holds two public mutable bytes and compares pairs by their values.
 */
public class BytePair {
	
	public byte first;
	public byte second;
	
	public BytePair(){ }
	
	public BytePair(byte f, byte s){
		first = f;
		second = s;
	}
	
	public boolean isSameAs(BytePair test){
		// A null test throws NullPointerException.
		return test.first == first && test.second == second;
	}
}
