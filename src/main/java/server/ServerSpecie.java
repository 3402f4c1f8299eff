/*
 * Holds one species row as eight strings, with a getter and setter for each field and a labelled
 * toString; it validates nothing, so release values stay strings that the table later parses as
 * integers.
 */
package server;

// handle one parameter entry in ServerParameters List ..
public class ServerSpecie {
	private String specie;
	private String codeNCBI;
	private String insNCBI;
	private String relNCBI;
	private String codeTIGR;
	private String insTIGR;
	private String relTIGR;
    	private String desc;


	
	/**
	 * Argument order is name, then NCBI code/installed/available, then TIGR
	 * code/installed/available, then description; in AVAILABLE_SPECIES, by contrast, the name is
	 * column 6.
	 */
	public ServerSpecie(String specie, 
				String codeNCBI, String insNCBI, String relNCBI, 
				String codeTIGR, String insTIGR, String relTIGR,String desc) 
		{
		this.specie = specie;
		this.codeNCBI = codeNCBI;
		this.insNCBI  = insNCBI;
		this.relNCBI  = relNCBI;
		this.codeTIGR = codeTIGR;
		this.insTIGR  = insTIGR;
		this.relTIGR  = relTIGR;
	    	this.desc	  = desc;
	}
	public String getSpecieName() { return specie; }
	public void setSpecieName(String specie) { this.specie = specie; }

	public String getCodeNCBI() { return codeNCBI; }
	public void setCodeNCBI(String codeNCBI) {this.codeNCBI = codeNCBI; }

	/**
	 * Setters change only this object, not the ServerParameters row it was copied from.
	 */
	public String getInstalledReleaseNCBI() { return insNCBI; }
	public void setInstalledReleaseNCBI(String insNCBI) { this.insNCBI = insNCBI; }

	public String getReleaseNCBI() { return relNCBI; }
	public void setReleaseNCBI(String relNCBI) { this.relNCBI = relNCBI; }

	public String getCodeTIGR() { return codeTIGR; }
	public void setCodeTIGR(String codeTIGR) { this.codeTIGR = codeTIGR; }

	public String getInstalledReleaseTIGR() { return insTIGR; }
	public void setInstalledReleaseTIGR(String insTIGR) { this.insTIGR = insTIGR; }

	public String getReleaseTIGR() { return relTIGR; }
	public void setReleaseTIGR(String relTIGR) { this.relTIGR = relTIGR; }
	
	public String getDescription() {return desc; }
	public void setDescription(String desc) {this.desc=desc; }
	
	/**
	 * Lists every field with its label, e.g. "-> specie  : Homo_sapiens codeNCBI: Hs ..."; null
	 * fields appear as "null".
	 */
	public String toString() {
		String ret = "-> ";
		ret += "specie  : "+specie+" ";
		ret += "codeNCBI: "+codeNCBI+" ";
		ret += "insNCBI : "+insNCBI+" ";
		ret += "relNCBI : "+relNCBI+" ";
		ret += "codeTIGR: "+codeTIGR+" ";
		ret += "insTIGR : "+insTIGR+" ";
		ret += "relTIGR : "+relTIGR+" ";
		ret += "desc    : "+desc+" ";
		return ret;
	}
}
